#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars: their classes go to
# target/classes (javac's and the tests' classpath), their res dirs to aapt, which writes R for the
# app and for every library package, and the resources apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$(realpath "../../../$a")")
    # aapt v1 reads neither aapt2's short <id name=…/> nor a format on an android: attribute
    [ -d "$d/res" ] && grep -rlE '<id name=|<attr format="[^"]*" name="android:' "$d/res" | xargs -r sed -i \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
  fi
  (cd $T/classes && for j in ../../$d/classes.jar ../../$d/libs/*.jar; do [ -f "$j" ] && jar xf "$j"; done; rm -rf META-INF/MANIFEST.MF)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
