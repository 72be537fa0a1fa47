package com.allalin.articlelibrary.data.retrofit.model;

/**
 * The server's answer to a push token registration; no caller reads its fields.
 */
public class RegisterModel {
}
