/*
 * Stand-in for android-pdfview's OnLoadCompleteListener (com.joanzapata.pdfview.listener), which
 * no registry serves: told the number of pages once a document has been read.
 */
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {

	void loadComplete(int nbPages);
}
