/*
 * Keeps one row's text view so it need not be looked up again.
 */
package net.qualemex.bests.icetool;

import android.widget.TextView;

class TextHolder {
  TextView text;
}
