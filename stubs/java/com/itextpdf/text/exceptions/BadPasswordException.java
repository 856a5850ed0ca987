// Stand-in for iText 5's BadPasswordException (com.itextpdf:itextpdf, AGPL, so not used): thrown by
// the PdfReader stand-in beside it when OpenPDF reports a missing or wrong password.
package com.itextpdf.text.exceptions;

import java.io.IOException;

public class BadPasswordException extends IOException {

    public BadPasswordException(String message) {
        super(message);
    }
}
