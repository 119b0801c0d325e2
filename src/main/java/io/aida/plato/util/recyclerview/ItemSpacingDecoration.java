package io.aida.plato.util.recyclerview;

// The spacing decoration of io.aida.plato.recyclerview under the package some callers import it from.
public class ItemSpacingDecoration extends io.aida.plato.recyclerview.ItemSpacingDecoration {

    public ItemSpacingDecoration(int spacing) {
        super(spacing);
    }
}
