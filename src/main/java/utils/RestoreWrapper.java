/*
 * Callback run by ResizeViews on each pre-draw, given that instance.
 */
package utils;

public abstract class RestoreWrapper {

    abstract public void restoreWrapper(ResizeViews rv);

}
