package com.selrirex.allconnect.android.view.dialogs;

/**
 * Holds only a reference to the enclosing dialog and has no behaviour of its own.
 */
class SupportedOnlinesDialog$2
{

	final SupportedOnlinesDialog dialog;

	SupportedOnlinesDialog$2(SupportedOnlinesDialog outerDialog)
	{
		dialog = outerDialog;
	}
}
