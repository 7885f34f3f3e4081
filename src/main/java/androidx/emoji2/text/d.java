package androidx.emoji2.text;

import androidx.appcompat.widget.w0_2;

/** The loaded state of emoji support: c holds the metadata repository (its K is the metadata list). */
public class d {
    public w0_2 c;
}
