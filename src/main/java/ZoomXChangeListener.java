/*
 * Applies a horizontal zoom value to the canvas, then turns the canvas's resulting START_INDEX
 * into a 0 to 100 seek position.
 */
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Zoom-X slider listener; keeps the seek slider in step with the new start index.
 */
final class ZoomXChangeListener implements ChangeListener {
    final MultiChannel_Movie_Canvas child_canvas2;
    final JSlider movieslider;
    final hermes owner;

    ZoomXChangeListener(final hermes owner,
                        final MultiChannel_Movie_Canvas child_canvas2, final JSlider movieslider) {
        this.owner = owner;
        this.child_canvas2 = child_canvas2;
        this.movieslider = movieslider;
    }

    public void stateChanged( ChangeEvent e ) {
        child_canvas2.zoomx_slider_slid( ((JSlider) e.getSource()).getValue() );
        // Example: START_INDEX 2500 with END_INDEX 10000 gives 25.0, cast to 25; float division
        // means END_INDEX 0 throws nothing, and setValue clamps the result into the slider's
        // range.
        float movieslider_float = 100 *
                ( (float) child_canvas2.START_INDEX / child_canvas2.END_INDEX );
        movieslider.setValue( (int) movieslider_float );
    }
}
