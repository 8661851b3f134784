/*
 * Forwards every change of the seek slider to the canvas's slider_movie, including changes made
 * through setValue; for the 0 to 100 slider built in hermes, that value is a percentage position.
 */
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class MovieSliderChangeListener implements ChangeListener {
    final MultiChannel_Movie_Canvas child_canvas2;
    final hermes owner;

    MovieSliderChangeListener( final hermes owner,
                               final MultiChannel_Movie_Canvas child_canvas2 ) {
        this.owner = owner;
        this.child_canvas2 = child_canvas2;
    }

    public void stateChanged( ChangeEvent e ) {
        child_canvas2.slider_movie( ((JSlider) e.getSource()).getValue() );
    }
}
