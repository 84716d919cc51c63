// Stand-in for the dhroid library (net.duohuo.dhroid), written from this app's calls only.
package net.duohuo.dhroid.dialog;

/**
 * The dialog service type that the app binds its implementation to. The app calls no member of it.
 */
public interface IDialog {
}
