package io.aida.plato.activities.workforce;

import io.aida.plato.components.slider.DiscreteSlider;

// Moves a range field's slider to the position the user picked.
public final class SliderChangeListener implements DiscreteSlider.OnChangeListener {
    private final DiscreteSlider slider;

    public SliderChangeListener(DiscreteSlider slider) {
        this.slider = slider;
    }

    @Override
    public void onPositionChanged(int newPosition) {
        this.slider.setPosition(newPosition);
    }
}
