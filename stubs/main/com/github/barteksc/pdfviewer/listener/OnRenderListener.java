// Stand-in for the PDF view library com.github.barteksc.pdfviewer, written for this project (not the
// real library, whose served fork draws pages with a native library): told once a document is loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {

  /**
   * @param nbPages the number of pages of the document
   * @param pageWidth the width of the first page, in PDF points
   * @param pageHeight the height of the first page, in PDF points
   */
  void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
