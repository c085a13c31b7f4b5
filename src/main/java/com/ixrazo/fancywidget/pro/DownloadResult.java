/*
 * Outcome of a skin download: success, transfer failure, or extraction failure.
 */
package com.ixrazo.fancywidget.pro;

enum DownloadResult {
	NONE_ERROR, DOWNLOAD_ERROR, INSTALL_ERROR;
}
