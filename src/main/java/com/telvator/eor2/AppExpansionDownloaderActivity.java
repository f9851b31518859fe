/*
 * Concrete downloader activity that inherits all behavior from ExpansionDownloaderActivity
 * unchanged.
 */
package com.telvator.eor2;

import com.ralverex.expansion.ExpansionDownloaderActivity;

public class AppExpansionDownloaderActivity extends ExpansionDownloaderActivity {}
