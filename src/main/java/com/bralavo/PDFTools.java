package com.bralavo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PDFTools {

	/** Opens the PDF at the address in a PDF viewer, or in the browser when no viewer is there. */
	public static void showPDFUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "application/pdf");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
}
