// Stand-in for the dhroid library (net.duohuo.dhroid), written from this app's calls only.
package net.duohuo.dhroid.dialog;

/**
 * The dialog service implementation that the app binds to IDialog.
 */
public class DialogImpl implements IDialog {
}
