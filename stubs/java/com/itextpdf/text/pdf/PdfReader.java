// Stand-in for iText 5's PdfReader (com.itextpdf:itextpdf, AGPL, so not used). Only the constructor
// is called (BaseActivity, to test a PDF for a password): it hands the file on to OpenPDF's
// PdfReader and turns OpenPDF's BadPasswordException into iText's.
package com.itextpdf.text.pdf;

import com.itextpdf.text.exceptions.BadPasswordException;

import java.io.IOException;

public class PdfReader {

    public PdfReader(String filename) throws IOException {
        try {
            new com.lowagie.text.pdf.PdfReader(filename).close();
        } catch (com.lowagie.text.exceptions.BadPasswordException e) {
            throw new BadPasswordException(e.getMessage());
        }
    }
}
