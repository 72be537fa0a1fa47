// Plain stand-in for the PDF SDK's document: PDFBox reads page sizes and link annotations; no rendering.
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.pdf.actions.Action;
import com.foxit.sdk.pdf.annots.Link;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFDoc {
    private final List<PDRectangle> sizes = new ArrayList<>();
    private final List<List<Link>> links = new ArrayList<>();

    public PDFDoc(String path, String password) throws PDFException {
        try (PDDocument doc = PDDocument.load(new File(path), password)) {
            for (PDPage page : doc.getPages()) {
                List<Link> pageLinks = new ArrayList<>();
                for (PDAnnotation a : page.getAnnotations()) {
                    if (a instanceof PDAnnotationLink) {
                        PDRectangle r = a.getRectangle();
                        Object action = ((PDAnnotationLink) a).getAction();
                        // Only URI actions keep a target here; any other link action, such as a
                        // go-to-page action in the SDK, becomes an Action of type 0.
                        String uri = action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
                        pageLinks.add(new Link(new Action(uri), new float[]{r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY()}));
                    }
                }
                sizes.add(page.getMediaBox());
                links.add(pageLinks);
            }
        } catch (Exception e) {
            throw new PDFException(path + ": " + e.getMessage());
        }
    }

    public int getPageCount() {
        return sizes.size();
    }

    public PDRectangle getPageSize(int page) {
        return sizes.get(page);
    }

    public List<Link> getLinks(int page) {
        return links.get(page);
    }
}
