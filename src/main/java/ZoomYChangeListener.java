/*
 * Passes each change of the vertical zoom slider straight to the canvas's zoomy_slider_slid, with
 * no scaling and without touching any other slider or control.
 */
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards vertical zoom values, 0 to 100, to zoomy_slider_slid unchanged.
 */
final class ZoomYChangeListener implements ChangeListener {
    final MultiChannel_Movie_Canvas child_canvas2;
    final hermes owner;

    ZoomYChangeListener( final hermes owner,
                         final MultiChannel_Movie_Canvas child_canvas2 ) {
        this.owner = owner;
        this.child_canvas2 = child_canvas2;
    }

    public void stateChanged( ChangeEvent e ) {
        child_canvas2.zoomy_slider_slid( ((JSlider) e.getSource()).getValue() );
    }
}
