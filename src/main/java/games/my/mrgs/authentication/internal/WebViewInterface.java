package games.my.mrgs.authentication.internal;

/** The screen that shows a sign-in page; the controller closes it when the page is done with. */
public interface WebViewInterface {
    void dismiss();
}
