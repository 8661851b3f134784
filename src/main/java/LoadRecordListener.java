/*
 * Loads the currently selected record into the waveform canvas when its action fires. It enables
 * every navigation button and the seek slider, composes the record-info, waveform and annotation
 * query URLs from hermes.SERVER, hermes.DATABASE and hermes.RECORD_ID, and trims hermes.ANNOTATOR
 * in place. It then resets the speed slider, resets the canvas, passes the queries to load and
 * selects the viewer tab. Everything it reads is static state on hermes, which the record,
 * database and annotator selection handlers must have filled in first.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;

final class LoadRecordListener implements ActionListener {
    final JButton next2;
    final JButton next2_half;
    final JButton prev2;
    final JButton prev2_half;
    final JButton next_annot;
    final JButton prev_annot;
    final JSlider movieslider;
    final JSlider speed_slider;
    final MultiChannel_Movie_Canvas child_canvas2;
    final JTabbedPane tp;
    final hermes owner;

    LoadRecordListener( final hermes owner,
                        final JButton next2, final JButton next2_half,
                        final JButton prev2, final JButton prev2_half,
                        final JButton next_annot, final JButton prev_annot,
                        final JSlider movieslider, final JSlider speed_slider,
                        final MultiChannel_Movie_Canvas child_canvas2,
                        final JTabbedPane tp ) {
        this.owner = owner;
        this.next2 = next2;
        this.next2_half = next2_half;
        this.prev2 = prev2;
        this.prev2_half = prev2_half;
        this.next_annot = next_annot;
        this.prev_annot = prev_annot;
        this.movieslider = movieslider;
        this.speed_slider = speed_slider;
        this.child_canvas2 = child_canvas2;
        this.tp = tp;
    }

    public void actionPerformed( ActionEvent e ) {
        next2.setEnabled( true );
        next2_half.setEnabled( true );
        prev2.setEnabled( true );
        prev2_half.setEnabled( true );
        next_annot.setEnabled( true );
        prev_annot.setEnabled( true );
        movieslider.setEnabled( true );
        // The seek slider returns to 0 first; that fires its change listeners if the value
        // changes.
        movieslider.setValue( 0 );
        String new_rec = hermes.RECORD_ID;
        String fulldbname = hermes.SERVER
                + "/cgi-bin/hermes/get_recordinfo_wrapper.cgi?db=" +
                hermes.DATABASE + "&rec=";
        // Example: SERVER "S", DATABASE "db1", RECORD_ID "100" gives
        // "S/cgi-bin/hermes/get_recordinfo_wrapper.cgi?db=db1&rec=100".
        String fullquery = fulldbname + new_rec;
        String full_waveform_query =
                hermes.SERVER +
                        "/cgi-bin/hermes/get_ecg_waveform_wrapper.cgi?db=" +
                        hermes.DATABASE + "&rec=";
        full_waveform_query += new_rec;
        String full_annotation_query =
                hermes.SERVER +
                        "/cgi-bin/hermes/get_ecg_annotation_wrapper.cgi?db=" +
                        hermes.DATABASE + "&rec=";
        full_annotation_query += new_rec;
        // Trims the shared annotator: "abc-xyz" becomes "abc", a leading '(' yields "", and a
        // string without '-' is left alone. Because the static is overwritten, the trim is
        // idempotent across repeated loads.
        char[] c = hermes.ANNOTATOR.toCharArray();
        int i;
        for ( i = 0; i < hermes.ANNOTATOR.length(); i++ ) {
            if ( c[ 0 ] == '(' ) {
                hermes.ANNOTATOR = "";
                break;
            }
            if ( c[ i ] == '-' ) {
                hermes.ANNOTATOR = hermes.ANNOTATOR.substring( 0, i );
                break;
            }
        }
        // Setting 5 matches the speed slider's initial value and fires its change listener if it
        // was elsewhere.
        speed_slider.setValue( 5 );
        child_canvas2.reset();
        child_canvas2.load( fullquery, full_waveform_query,
                full_annotation_query, hermes.ANNOTATOR,
                hermes.DATABASE, new_rec );
        // Selects the second tab, the waveform viewer as hermes adds them.
        tp.setSelectedIndex( 1 );
    }
}
