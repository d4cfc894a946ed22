/*
 * Callback run once both halves of a FlipAnimation have finished.
 */
package de.welbevex.iqvokabeltrainer.core.masterbrain.view;

public interface FlipAnimationListener {
    public void flipAnimationDidFinish( FlipAnimation flipAnimation );
}
