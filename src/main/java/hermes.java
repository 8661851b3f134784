/*
 * Builds a two-tab signal-viewer applet that talks to a remote set of CGI scripts. The constructor
 * fetches the database list and lays out a record-selection tab whose database, record and
 * annotator boxes fill one another through HTTP requests; choices are stored in static fields. A
 * second tab wraps a MultiChannel_Movie_Canvas with navigation buttons, zoom, speed and seek
 * sliders, whose listeners call the canvas and then resync the seek slider from START_INDEX and
 * END_INDEX. Load Record reads the static selection and hands three query URLs to the canvas. init
 * runs after the constructor, so its width and height reach no layout the constructor has already
 * sized.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class hermes extends JApplet {

	//global variables
	static String SERVER = 	"http://physionet.org/";
	/**
	 * Current selection, shared by every handler and every instance in the JVM: "N/A" until a box
	 * selection stores a value, read by the load and email handlers.
	 */
	static String RECORD_ID = "N/A";
	static String DATABASE = "N/A";
	static Integer SUBJECT_AGE = 0;
	static String ANNOTATOR="N/A";
	/**
	 * Text found inside the parentheses of the last database entry picked; it keeps its previous
	 * value, null at first, when an entry has no '('.
	 */
	static String parsedb = null;
	/**
	 * Symbols offered by the annotation search box; element 0 is made the canvas's active
	 * annotation at the end of the constructor.
	 */
	static String [] Annotations = { "N", "L", "R", "B", "A", "a", "J", "S", "V", "r", "F", "e", "j",
	"n", "E", "/", "f", "Q", "?", "[", "!", "]", "x", "(", ")", "p", "t", "u", "`", "'", "^", "|",
	"~", "+", "s", "T", "*", "D", "=","\"", "@"};

	/**
	 * Defaults used for every preferred size set in the constructor, because an applet's
	 * constructor runs before init.
	 */
	int Width = 1000;
	int Height = 800;

	public void init() {
		//get display dimensions
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();    
		// Four fifths of the screen: a 1920 by 1080 screen gives 1536 by 864.
		this.Width = screenSize.width*4/5;
		this.Height = screenSize.height*4/5;
		//check to see if width or height has been defined
		String WIDTH_PARAM = getParameter("WIDTH");
		String HEIGHT_PARAM = getParameter("HEIGHT");

		//check for null values
		if (WIDTH_PARAM!=null){
			try{
				// The parameter replaces the default only when it parses and is no larger than the
				// screen width, so zero or negative values also pass; non-numeric text is ignored.
				int w_param = Integer.parseInt(WIDTH_PARAM);
				//if below width of screen, set to this width
				if (w_param<=screenSize.width) this.Width=w_param;
			}catch(NumberFormatException e){
			}
		}

		//check for null value
		if (HEIGHT_PARAM!=null){
			try
			{ 
				// Same rule as the width: a parsed value no larger than the screen height wins,
				// anything unparsable keeps four fifths of the screen.
				int h_param = Integer.parseInt(HEIGHT_PARAM);
				//if below height of screen, set to this height
				if (h_param<=screenSize.height) this.Height=h_param;

			}catch(NumberFormatException e){
			}
		}

	}


	/**
	 * Builds the whole interface and makes its first network request here, blocking until the
	 * database list arrives or fails.
	 */
	public hermes(){    

		Container c = this.getContentPane();   	   

		JTabbedPane tp = new JTabbedPane();		
		tp.setBackground(Color.white);

		String p1_name = "Record Selection";
		String p2_name = "Waveform Viewer";

		//Panel 1
		JPanel p1 = new JPanel(new GridBagLayout());
		GridBagConstraints c_p1 = new GridBagConstraints();

		//Panel 2 - waveform viewer
		JPanel scale_panel = new JPanel(new GridBagLayout());
		GridBagConstraints c_p2 = new GridBagConstraints();

		p1.setBackground(Color.white);
		scale_panel.setBackground(Color.white);

		//create database list
		Vector dbs = new Vector();


		final DefaultComboBoxModel AnnotVals = new DefaultComboBoxModel();
		final DefaultComboBoxModel RecVals    = new DefaultComboBoxModel();

		try {
			// Each line of the response becomes one database entry; if the request fails or does
			// not return HTTP 200, the database box starts empty and nothing further can be
			// chosen.
			URL url = new URL(SERVER+"/cgi-bin/hermes/list_dbs.cgi");			
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			// getResponseCode sends the request and waits for the status before any body is read.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream in = connection.getInputStream();
				InputStreamReader inr = new InputStreamReader(in);
				BufferedReader buff = new BufferedReader(inr);

				String nextLine;
				while ((nextLine = buff.readLine()) != null)
				{
					dbs.addElement(nextLine);
				}
				buff.close();		
			}
			connection.disconnect();
		} catch (MalformedURLException e1) {
			System.out.println("Malformed URL:" + e1);
		} catch (IOException e1) {
			System.out.println("IOException:" + e1);
		}
		//Panel 1 information
		final JLabel db_label = new JLabel("Please Select a Database");
		final JLabel record_label = new JLabel("Please Select a Record");
		JLabel spacer = new JLabel("");
		final JLabel annot_label = new JLabel("Please Select an Annotator");
		final JLabel load_label = new JLabel("(loading may take a few seconds)");
		final JComboBox rec_box = new JComboBox(RecVals); 
		rec_box.setToolTipText("Click here to scroll through available records");

		//so we can update annotators
		final JComboBox annot_box = new JComboBox(AnnotVals);
		annot_box.setToolTipText("Click here to scroll through available annotators");

		final JComboBox db_box = new JComboBox(dbs); 
		db_box.setToolTipText("Click here to scroll through available databases");
		final JPanel dbpanel = new JPanel(new GridBagLayout());
		dbpanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Physionet Edition"),
				BorderFactory.createEmptyBorder(5,5,5,5)));
		dbpanel.setPreferredSize(new Dimension(600, 400));
		dbpanel.setBackground(Color.WHITE);
		final JButton panel1_loadrec = new JButton("Load Record");
		panel1_loadrec.setToolTipText("Click here to view associated waveforms");
		final JButton refreshdb = new JButton("Select New Database");
		refreshdb.setToolTipText("Click here to select records from a different database");



		// Choosing a database stores its parsed name, fetches the record and annotator lists,
		// locks the database box and adds the rest of the selection form below it.
		db_box.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				//get database
				String newdb = (String)((JComboBox)e.getSource()).getSelectedItem();
				char [] dbparsed = newdb.toCharArray();		

				// Keeps the text between the last '(' and the final character: "Name (db1)" gives
				// "db1".
				for (int i=0; i<newdb.length(); i++){
					if (dbparsed[i]=='('){
						parsedb = newdb.substring(i+1, newdb.length()-1);
					}
				}
				db_label.setText("Selected Database: " + newdb);


				DATABASE = parsedb;

				try {
					// Emptying RecVals, then the combo boxes, fires the record and annotator
					// handlers with a null selection before the new lines arrive. When the first
					// new line is added to an empty DefaultComboBoxModel it becomes selected, so
					// the first record is stored in RECORD_ID without a click.
					URL url = new URL(SERVER+"/cgi-bin/hermes/list_recs.cgi?db="+parsedb);
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						InputStream in = connection.getInputStream();
						InputStreamReader inr = new InputStreamReader(in);
						BufferedReader buff = new BufferedReader(inr);

						String nextLine;
						// These clears sit inside the success branch, so when this fetch does not
						// return HTTP 200 the annotator lines below are appended to the previous
						// annotator list.
						RecVals.removeAllElements();
						AnnotVals.removeAllElements();
						rec_box.removeAllItems();
						annot_box.removeAllItems();
						rec_box.repaint();
						annot_box.repaint();
						while ((nextLine = buff.readLine()) != null)
						{
							RecVals.addElement(nextLine);
						}
						buff.close();		
					}
					connection.disconnect();
				} catch (MalformedURLException e1) {
					System.out.println("Malformed URL:" + e1);
				} catch (IOException e1) {
					System.out.println("IOException:" + e1);
				}


				try {
					// The first annotator line is selected automatically in the same way, which
					// sets ANNOTATOR and moves the database label and box back to rows 0 and 1.
					URL url = new URL(SERVER+"/cgi-bin/hermes/list_annots.cgi?db="+parsedb);
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						InputStream in = connection.getInputStream();
						InputStreamReader inr = new InputStreamReader(in);
						BufferedReader buff = new BufferedReader(inr);

						String nextLine;
						while ((nextLine = buff.readLine()) != null)
						{
							AnnotVals.addElement(nextLine);
						}
						buff.close();		
					}
					connection.disconnect();
				} catch (MalformedURLException e1) {
					System.out.println("Malformed URL:" + e1);
				} catch (IOException e1) {
					System.out.println("IOException:" + e1);
				}


				//adjust labels
				db_box.setToolTipText("Click 'Select New Database' below to select records from a new database");
				// Equivalent to setEnabled(false); only the Select New Database handler enables
				// the box again.
				db_box.disable();
				// c_p1 is one shared constraints object; GridBagLayout copies it on each add, but
				// any field not reset here, such as gridwidth 2 from earlier adds, carries over
				// into these rows.
				c_p1.anchor = GridBagConstraints.NORTH;
				c_p1.gridx = 0;
				c_p1.gridy = 6;
				c_p1.weightx = 0.0;
				c_p1.weighty = 0.0;
				c_p1.ipadx = 0;
				c_p1.ipady = 10;
				dbpanel.add(record_label, c_p1);

				c_p1.anchor = GridBagConstraints.CENTER;
				c_p1.gridx = 0;
				c_p1.gridy = 7;
				c_p1.weightx = 0.0;
				c_p1.weighty = 0.0;
				c_p1.gridheight = 1;
				c_p1.ipadx = 10;
				c_p1.ipady = 10;
				dbpanel.add(rec_box, c_p1);



				c_p1.anchor = GridBagConstraints.CENTER;
				c_p1.gridx = 0;
				c_p1.gridy = 8;
				c_p1.weightx = 0.0;
				c_p1.weighty = 0.0;
				c_p1.ipadx = 0;
				c_p1.ipady = 10;
				dbpanel.add(new JLabel("    "), c_p1);

				/////    ANNOTATORS


				c_p1.anchor = GridBagConstraints.NORTH;
				c_p1.gridx = 0;
				c_p1.gridy = 9;
				c_p1.weightx = 0.0;
				c_p1.weighty = 0.0;
				c_p1.ipadx = 0;
				c_p1.ipady = 10;
				dbpanel.add(annot_label, c_p1);

				c_p1.anchor = GridBagConstraints.CENTER;
				c_p1.gridx = 0;
				c_p1.gridy = 10;
				c_p1.weightx = 0.0;
				c_p1.weighty = 0.0;
				c_p1.gridheight = 1;
				c_p1.ipadx = 10;
				c_p1.ipady = 10;
				dbpanel.add(annot_box, c_p1);

				c_p1.anchor = GridBagConstraints.CENTER;
				c_p1.gridx = 0;
				c_p1.gridy = 11;
				c_p1.weightx = 0.0;
				c_p1.weighty = 0.0;
				c_p1.gridheight = 1;
				c_p1.ipadx = 10;
				c_p1.ipady = 10;
				dbpanel.add(new JLabel(""), c_p1);

				c_p1.anchor = GridBagConstraints.CENTER;
				c_p1.gridx = 0;
				c_p1.gridy = 12;
				c_p1.weightx = 0.0;
				c_p1.weighty = 0.0;
				c_p1.gridheight = 1;
				c_p1.gridwidth = 2;
				c_p1.ipadx = 10;
				c_p1.ipady = 10;
				dbpanel.add(new JLabel(""), c_p1);


				/////////////////////
				c_p1.anchor = GridBagConstraints.SOUTH;
				c_p1.gridx = 0;
				c_p1.gridy = 13;
				c_p1.weightx = 0.0;
				c_p1.weighty = 0.0;
				c_p1.gridwidth = 2;
				c_p1.ipadx = 10;
				c_p1.ipady = 10;
				dbpanel.add(panel1_loadrec, c_p1);

				c_p1.anchor = GridBagConstraints.SOUTH;
				c_p1.gridx = 0;
				c_p1.gridy = 14;
				c_p1.weightx = 0.0;
				c_p1.weighty = 0.0;
				c_p1.gridwidth = 2;
				c_p1.ipadx = 10;
				c_p1.ipady = 10;
				dbpanel.add(load_label, c_p1);


				c_p1.anchor = GridBagConstraints.CENTER;
				c_p1.gridx = 0;
				c_p1.gridy = 4;
				c_p1.weightx = 0.0;
				c_p1.weighty = 0.0;
				c_p1.ipadx = 10;
				c_p1.ipady = 10;
				// Row 4 is left empty by the initial layout, so the refresh button lands between
				// the database box and the record rows.
				dbpanel.add(refreshdb, c_p1);


				// Layout changes after the panel is shown only take effect once it is validated
				// and repainted.
				p1.validate();
				p1.repaint();
			}});


		// Keeps RECORD_ID in step with the record box, "N/A" once the box is emptied. It is read
		// only when Load Record is pressed.
		rec_box.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String rec = (String)((JComboBox)e.getSource()).getSelectedItem();
				record_label.setText("Selected Record: " + rec);
				RECORD_ID = (rec == null) ? "N/A" : rec;
				p1.validate();

			}});


		// Besides storing the annotator, "" (no annotations) once the box is emptied, this removes
		// the database label and box and adds them back at rows 0 and 1.
		annot_box.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String annot = (String)((JComboBox)e.getSource()).getSelectedItem();
				ANNOTATOR = (annot == null) ? "" : annot;
				annot_label.setText("Selected Annotator: " + ANNOTATOR);
				p1.validate();


				dbpanel.remove(db_label);
				dbpanel.remove(db_box);
				p1.validate();


				c_p1.anchor = GridBagConstraints.NORTH;
				c_p1.gridx = 0;
				c_p1.gridy = 0;
				c_p1.weightx = 0.0;
				c_p1.weighty = 0.0;
				c_p1.ipadx = 0;
				c_p1.ipady = 10;
				dbpanel.add(db_label, c_p1); 

				p1.validate();



				c_p1.anchor = GridBagConstraints.CENTER;
				c_p1.gridx = 0;
				c_p1.gridy = 1;
				c_p1.weightx = 0.0;
				c_p1.weighty = 0.0;
				c_p1.gridheight = 1;
				c_p1.ipadx = 10;
				c_p1.ipady = 10;
				dbpanel.add(db_box, c_p1);


				p1.validate();
			}}); 

		// Undoes the database handler's additions so a new database can be picked; the record and
		// annotator boxes keep their old contents until that pick refills them.
		refreshdb.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

				db_label.setText("Please Select a Database");
				dbpanel.remove(annot_box);
				dbpanel.remove(rec_box);
				dbpanel.remove(panel1_loadrec);
				dbpanel.remove(refreshdb);
				dbpanel.remove(record_label);
				dbpanel.remove(annot_label);
				dbpanel.remove(load_label);
				// Re-enables what the database handler disabled, so a new selection fires that
				// handler again.
				db_box.enable();
				db_box.setToolTipText("Click here to scroll through available databases");


				p1.validate();
				p1.repaint();
			}});


		//finish up panel1
		c_p1.anchor = GridBagConstraints.NORTH;
		// Initial form: label at row 0, box at row 1, spacers at rows 2, 3 and 5; rows 4 and 6 to
		// 14 are filled by the database handler.
		c_p1.gridx = 0;
		c_p1.gridy = 0;
		c_p1.weightx = 0.0;
		c_p1.weighty = 0.0;
		c_p1.ipadx = 0;
		c_p1.ipady = 10;
		dbpanel.add(db_label, c_p1);

		c_p1.anchor = GridBagConstraints.CENTER;
		c_p1.gridx = 0;
		c_p1.gridy = 1;
		c_p1.weightx = 0.0;
		c_p1.weighty = 0.0;
		c_p1.gridheight = 1;
		c_p1.ipadx = 10;
		c_p1.ipady = 10;
		dbpanel.add(db_box, c_p1);

		c_p1.anchor = GridBagConstraints.CENTER;
		c_p1.gridx = 0;
		c_p1.gridy = 2;
		c_p1.weightx = 0.0;
		c_p1.weighty = 0.0;
		c_p1.gridheight = 1;
		c_p1.ipadx = 0;
		c_p1.ipady = 10;
		dbpanel.add(new JLabel(""), c_p1); 

		c_p1.anchor = GridBagConstraints.CENTER;
		c_p1.gridx = 0;
		c_p1.gridy = 3;
		c_p1.weightx = 0.0;
		c_p1.weighty = 0.0;
		c_p1.gridheight = 1;
		c_p1.gridwidth = 2;
		c_p1.ipadx = 0;
		c_p1.ipady = 10;
		dbpanel.add(new JLabel(""), c_p1); 


		c_p1.anchor = GridBagConstraints.CENTER;
		c_p1.gridx = 0;
		c_p1.gridy = 5;
		c_p1.weightx = 0.0;
		c_p1.weighty = 0.0;
		c_p1.ipadx = 0;
		c_p1.ipady = 10;
		dbpanel.add(new JLabel("    "), c_p1);



		c_p1.anchor = GridBagConstraints.CENTER;
		c_p1.gridx = 0;
		c_p1.gridy = 1;
		c_p1.weightx = 0.0;
		c_p1.weighty = 0.0;
		c_p1.gridwidth = 2;
		c_p1.gridheight = 1;
		// dbpanel spans two columns in row 1 of p1, using the gridwidth left at 2 just above.
		p1.add(dbpanel, c_p1);



		//create record id label
		JLabel record_id_label= new JLabel("Record ID: "+RECORD_ID);


		// createAppletImageIcon returns null for a missing or empty resource, which leaves the
		// button without an icon.
		ImageIcon full_rev = createAppletImageIcon("full-rev16.gif", "");
		JButton prev2 = new JButton(full_rev); // the label is no longer text on BUTTON
		prev2.setToolTipText("Back one page");

		ImageIcon half_rev = createAppletImageIcon("half-rev16.gif", "");
		JButton prev2_half = new JButton(half_rev); // the label is no longer text on BUTTON
		prev2_half.setToolTipText("Back 1/2 page");

		ImageIcon half_fwd = createAppletImageIcon("half-fwd16.gif", "");
		JButton next2_half = new JButton(half_fwd); // the label is no longer text on BUTTON
		next2_half.setToolTipText("Forward 1/2 page");

		ImageIcon full_fwd = createAppletImageIcon("full-fwd16.gif", "");
		JButton next2 = new JButton(full_fwd); // the label is no longer text on BUTTON
		next2.setToolTipText("Forward one page");



		ImageIcon pause = createAppletImageIcon("Pause16.gif", "");
		JButton p2_pause = new JButton(pause); // the label is no longer text on BUTTON
		p2_pause.setToolTipText("Pause playback");

		ImageIcon play = createAppletImageIcon("Play16.gif", "");
		JButton p2_play = new JButton(play); // the label is no longer text on BUTTON
		p2_play.setToolTipText("Start playback");

		ImageIcon stop = createAppletImageIcon("Stop16.gif", "");
		JButton p2_reset = new JButton("Reset");
		p2_reset.setToolTipText("Stop playback, return to beginning of record");

		// Reuses the full-reverse icon, so rewind and back-one-page look alike.
		JButton movie_rewind = new JButton(full_rev); // the label is no longer text on BUTTON
		movie_rewind.setToolTipText("Click to return to waveform start point");

		// The chosen symbol is passed to set_active_annotation and governs the prev and next
		// annotation searches.
		final JComboBox annotation_box = new JComboBox(Annotations);
		annotation_box.setToolTipText("Select annotation for search");

		JButton email_button = new JButton("Email To:");

		final JButton delete_button = new JButton("delete");
		final JButton insert_button = new JButton(" add ");
		final JButton prev_annot = new JButton("prev");
		prev_annot.setToolTipText("Search for previous annotation instance");
		final JButton next_annot = new JButton("next");
		next_annot.setToolTipText("Search for next annotation instance");

		delete_button.setMnemonic(KeyEvent.VK_D);
		insert_button.setMnemonic(KeyEvent.VK_A);
		prev_annot.setMnemonic(KeyEvent.VK_P);
		next_annot.setMnemonic(KeyEvent.VK_N);
		delete_button.setEnabled(false);
		insert_button.setEnabled(false);
		prev_annot.setEnabled(true);
		next_annot.setEnabled(true);

		//create slider for zooming/panning
		final JSlider speed_slider = new JSlider(0, 100, 5);
		speed_slider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
		speed_slider.setMajorTickSpacing(20);
		speed_slider.setMinorTickSpacing(5);
		speed_slider.setPaintTicks(true);
		speed_slider.setPaintLabels(false);
		speed_slider.setBackground(Color.white);

		//create slider for zooming/panning
		final JSlider zoomx_slider = new JSlider(0, 100, 50);
		zoomx_slider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
		zoomx_slider.setMajorTickSpacing(20);
		zoomx_slider.setMinorTickSpacing(5);
		zoomx_slider.setPaintTicks(true);
		zoomx_slider.setPaintLabels(false);
		zoomx_slider.setBackground(Color.white);

		//create slider for zooming/panning
		final JSlider zoomy_slider = new JSlider(JSlider.VERTICAL, 0, 100, 20);
		zoomy_slider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
		zoomy_slider.setMajorTickSpacing(20);
		zoomy_slider.setMinorTickSpacing(5);
		zoomy_slider.setPaintTicks(true);
		zoomy_slider.setPaintLabels(false);
		zoomy_slider.setBackground(Color.white);

		//create slider for zooming/panning
		final JSlider movieslider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
		movieslider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
		movieslider.setPaintTicks(false);
		movieslider.setPaintLabels(false);
		movieslider.setBackground(Color.white);



		/////////////////EMAIL STUFF


		final JTextField emailaddress = new JTextField("ENTER YOUR ADDRESS");


		final MultiChannel_Movie_Canvas child_canvas2 =
			new MultiChannel_Movie_Canvas(record_id_label, 10, 10);

		child_canvas2.setLabelParams(0, 200, 1, "INT", 0, 1, 1, "INT", "", "");


		child_canvas2.setDoubleBuffered(true);
		child_canvas2.add_movie_button(p2_play);
		child_canvas2.add_movie_button(p2_pause);
		child_canvas2.add_movie_button(p2_reset);
		child_canvas2.add_movie_button(movie_rewind);
		child_canvas2.add_browser_button(prev2_half);
		child_canvas2.add_browser_button(next2_half);
		child_canvas2.add_browser_button(prev2);
		child_canvas2.add_browser_button(next2);
		child_canvas2.add_browser_button(prev_annot);
		child_canvas2.add_browser_button(next_annot);

		child_canvas2.setyedge(15);


		// The canvas sits in a scroll pane with both bars turned off, so it is clipped to the
		// preferred size set below.
		JScrollPane scroll2 = new JScrollPane(child_canvas2, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER , ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);


		//create signal visibility controls
		final JComboBox signal_box = new JComboBox(child_canvas2.sigs);
		signal_box.setToolTipText("Select active signal");
		final JButton show_button = new JButton("Show");
		show_button.setToolTipText("Click to make selected signal visible");
		final JButton hide_button = new JButton("Hide");
		hide_button.setToolTipText("Click to hide selected signal");


		// With the default size of 1000 by 800, the viewport is 950 by 600.
		scroll2.setPreferredSize(new Dimension(Width-50, Height-200));

		// Each page button moves the canvas, then recomputes the seek position; example:
		// START_INDEX 5000 of END_INDEX 20000 sets the slider to 25.
		prev2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				child_canvas2.prev_button_click();
				float movieslider_float = 100*((float)child_canvas2.START_INDEX/child_canvas2.END_INDEX);
				movieslider.setValue((int)movieslider_float);
			}
		});

		next2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				child_canvas2.next_button_click();
				float movieslider_float = 100*((float)child_canvas2.START_INDEX/child_canvas2.END_INDEX);
				movieslider.setValue((int)movieslider_float);
			}
		});



		prev2_half.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				child_canvas2.prev_button_half_click();
				float movieslider_float = 100*((float)child_canvas2.START_INDEX/child_canvas2.END_INDEX);
				movieslider.setValue((int)movieslider_float);
			}
		});

		next2_half.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				child_canvas2.next_button_half_click();
				float movieslider_float = 100*((float)child_canvas2.START_INDEX/child_canvas2.END_INDEX);
				movieslider.setValue((int)movieslider_float);
			}
		});

		// Both annotation-search fields are written after prev_annot returns, so TEMP_START_INDEX
		// holds the start index the search produced.
		prev_annot.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				child_canvas2.prev_annot();
				child_canvas2.ANNOT_ADVANCE = 1;
				child_canvas2.TEMP_START_INDEX = child_canvas2.START_INDEX;


				float movieslider_float = 100*((float)child_canvas2.START_INDEX/child_canvas2.END_INDEX);
				movieslider.setValue((int)movieslider_float);

			}
		});

		next_annot.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				child_canvas2.next_annot();
				child_canvas2.ANNOT_ADVANCE = 1;
				child_canvas2.TEMP_START_INDEX = child_canvas2.START_INDEX;
				float movieslider_float = 100*((float)child_canvas2.START_INDEX/child_canvas2.END_INDEX);
				// Unlike the other handlers, this one rounds: 24.7 becomes 25 here, where
				// truncation elsewhere would give 24.
				movieslider.setValue((int)(movieslider_float+0.5));
			}
		});

		annotation_box.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String new_annot = (String)((JComboBox)e.getSource()).getSelectedItem();
				child_canvas2.set_active_annotation(new_annot);
			}
		});


		signal_box.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String new_channel = (String)((JComboBox)e.getSource()).getSelectedItem();
				child_canvas2.set_active_signal(new_channel);
			}
		});

		show_button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				child_canvas2.addsignal_button_click();
			}
		});

		hide_button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				child_canvas2.removesignal_button_click();
			}
		});

		// Pause re-enables the page buttons and the seek slider, which play disabled, then syncs
		// the slider to where playback stopped.
		p2_pause.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				next2.setEnabled(true);
				next2_half.setEnabled(true);
				prev2.setEnabled(true);
				prev2_half.setEnabled(true);
				movieslider.setEnabled(true);
				child_canvas2.movie_pause_button_click();

				float movieslider_float = 100*((float)child_canvas2.START_INDEX/child_canvas2.END_INDEX);
				movieslider.setValue((int)movieslider_float);
			}
		});


		// Asks the server to produce a chart from the current database, record, annotator and
		// window start, sending it to the typed address.
		email_button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ee){
				try {
					//parse out annotator name
					char [] c = ANNOTATOR.toCharArray();
					int i;
					for (i=0; i<ANNOTATOR.length(); i++){
						if (c[0]=='('){
							ANNOTATOR = "";
							break;
						}
						if (c[i]=='-'){
							ANNOTATOR = ANNOTATOR.substring(0, i);
							break;
						}
					}

					// Only the address is URL-encoded; the database, record and annotator go into
					// the query as they are.
					String email_str = URLEncoder.encode(emailaddress.getText(), "UTF-8");

					// tstart is START_INDEX over SAMPLING_FREQUENCY plus 0.5, truncated to int;
					// for example, 3750 over 250 gives 15.
					URL url = new URL(SERVER+"/cgi-bin/hermes/makechart.cgi?database="+DATABASE+"&record="+RECORD_ID+"&addy="+email_str+
							"&annotator="+ANNOTATOR+"&width=medium&tstart="+((int)((child_canvas2.START_INDEX/child_canvas2.SAMPLING_FREQUENCY)+0.5)));

					URLConnection connection = url.openConnection();
					// With output enabled, writing the body turns the request into a POST carrying
					// the text "done".
					connection.setDoOutput(true);
					connection.connect();  

					HttpURLConnection urlpost = (HttpURLConnection)connection;
					// Output can only be written before the response is read.
					PrintStream out = new PrintStream(urlpost.getOutputStream());
					out.print("done");
					out.flush();
					// Calling getResponseCode completes the request; its value is not checked, and
					// failures surface only as printed exceptions.
					urlpost.getResponseCode();

					urlpost.disconnect();


				} catch (MalformedURLException e1) {
					System.out.println("Malformed URL:" + e1);
				} catch (IOException e1) {
					System.out.println("IOException:" + e1);
				}
			}
		});

		// The seek slider is disabled during playback, and only Pause or Reset enables it again.
		p2_play.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				child_canvas2.movie_play_button_click();
				movieslider.setEnabled(false);
			}
		});

		// Stops the canvas first, then restores each slider to its initial value; each setValue
		// that changes a value fires its change listener, passing that value to the canvas.
		p2_reset.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				child_canvas2.movie_stop_button_click();
				speed_slider.setValue(5);
				zoomy_slider.setValue(20);
				zoomx_slider.setValue(50);
				movieslider.setValue(0);
				movieslider.setEnabled(true);
			}
		});

		movie_rewind.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				child_canvas2.movie_rewind_button_click();
			}
		});

		// Every speed change, including resets made by setValue, goes straight to the canvas.
		speed_slider.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				child_canvas2.speed_slider_slid(((JSlider)e.getSource()).getValue());
			}
		});


		// After zooming, START_INDEX may change, so the seek slider is recomputed with the same
		// formula as the page buttons.
		zoomx_slider.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				child_canvas2.zoomx_slider_slid(((JSlider)e.getSource()).getValue());
				float movieslider_float = 100*((float)child_canvas2.START_INDEX/child_canvas2.END_INDEX);
				movieslider.setValue((int)movieslider_float);
			}
		});


		zoomy_slider.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				child_canvas2.zoomy_slider_slid(((JSlider)e.getSource()).getValue());
			}
		});

		// This fires for user drags and for every programmatic setValue above, so each resync also
		// calls slider_movie with the new position.
		movieslider.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				child_canvas2.slider_movie(((JSlider)e.getSource()).getValue());
			}
		});

		// Makes the first entry of Annotations the active search symbol, matching what
		// annotation_box shows initially.
		child_canvas2.set_active_annotation(Annotations[0]);


		// The canvas occupies row 1 from column 2 across nine columns; c_p2 is shared and reused
		// like c_p1, so fields such as fill and anchor persist until reset.
		c_p2.anchor = GridBagConstraints.CENTER;
		c_p2.gridx = 2;
		c_p2.gridy = 1;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 9;

		scale_panel.add(scroll2, c_p2);


		JPanel record_navigation = new JPanel(new GridBagLayout());
		record_navigation.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Record Navigation"),
				BorderFactory.createEmptyBorder(5,5,5,5)));
		record_navigation.setBackground(Color.white);
		JPanel signal_visibility = new JPanel(new GridBagLayout());
		signal_visibility.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Signal Visibility"),
				BorderFactory.createEmptyBorder(5,5,5,5)));
		signal_visibility.setBackground(Color.white);


		//create record navigation panel
		c_p2.anchor = GridBagConstraints.NORTH;
		c_p2.gridx = 0;
		c_p2.gridy = 0;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 1;
		c_p2.gridheight = 1;
		record_navigation.add(new JLabel("Seek: "), c_p2);

		c_p2.anchor = GridBagConstraints.CENTER;
		c_p2.gridx = 1;
		c_p2.gridy = 0;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 13;
		c_p2.gridheight = 1;
		// Only the seek slider stretches horizontally; fill goes back to NONE for the next adds.
		c_p2.fill = GridBagConstraints.HORIZONTAL;
		record_navigation.add(movieslider, c_p2);
		c_p2.fill = GridBagConstraints.NONE;    

		c_p2.gridx = 0;
		c_p2.gridy = 1;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 1;
		c_p2.gridheight = 1;
		record_navigation.add(new JLabel("Zoom-X: "), c_p2);


		c_p2.gridx = 1;
		c_p2.gridy = 1;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 1;
		c_p2.gridheight = 2;
		record_navigation.add(zoomx_slider, c_p2);


		c_p2.anchor = GridBagConstraints.EAST;
		c_p2.gridx = 4;
		c_p2.gridy =  1;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 1;
		c_p2.fill = GridBagConstraints.VERTICAL;    
		record_navigation.add(prev2, c_p2);

		c_p2.gridx = 5;
		c_p2.gridy =  1;
		record_navigation.add(prev2_half, c_p2);

		c_p2.gridx = 6;
		c_p2.gridy = 1;
		record_navigation.add(p2_pause, c_p2);

		c_p2.gridx = 7;
		c_p2.gridy = 1;
		record_navigation.add(p2_reset, c_p2);

		c_p2.anchor = GridBagConstraints.WEST;
		c_p2.gridx = 8;
		c_p2.gridy = 1;
		record_navigation.add(p2_play, c_p2);

		c_p2.anchor = GridBagConstraints.WEST;
		c_p2.gridx = 9;
		c_p2.gridy = 1;
		record_navigation.add(next2_half, c_p2);

		c_p2.anchor = GridBagConstraints.WEST;
		c_p2.gridx = 10;
		c_p2.gridy = 1;
		record_navigation.add(next2, c_p2);

		c_p2.gridx = 11;
		c_p2.gridy = 1;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 1;
		record_navigation.add(speed_slider, c_p2);

		c_p2.anchor = GridBagConstraints.CENTER;
		c_p2.gridx = 11;
		c_p2.gridy = 3;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 1;
		record_navigation.add(new JLabel("Adjust Speed"), c_p2);

		c_p2.anchor = GridBagConstraints.CENTER;
		c_p2.gridx = 4;
		c_p2.gridy = 2;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 3;
		record_navigation.add(new JLabel("                    "), c_p2);

		//bottom row 

		//time navigation
		c_p2.fill = GridBagConstraints.HORIZONTAL;   
		c_p2.gridx = 8;
		c_p2.gridy = 3;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 2;
		// REMAINDER makes each bottom-row control the last one in its column.
		c_p2.gridheight = GridBagConstraints.REMAINDER;
		c_p2.anchor = GridBagConstraints.SOUTH;
		record_navigation.add(next_annot, c_p2);

		c_p2.anchor = GridBagConstraints.SOUTH;
		c_p2.gridx = 7;
		c_p2.gridy = 3;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 1;
		c_p2.gridheight = GridBagConstraints.REMAINDER;
		c_p2.fill = GridBagConstraints.HORIZONTAL;   
		record_navigation.add(annotation_box, c_p2);


		//time navigation
		c_p2.fill = GridBagConstraints.HORIZONTAL;   
		c_p2.gridx = 5;
		c_p2.gridy = 3;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 2;
		c_p2.gridheight = GridBagConstraints.REMAINDER;
		record_navigation.add(prev_annot, c_p2);

		c_p2.gridx = 4;
		c_p2.gridwidth = 1;
		record_navigation.add(movie_rewind, c_p2);



		c_p2.fill = GridBagConstraints.NONE;   
		c_p2.gridx = 0;
		c_p2.gridy = 3;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 2;
		c_p2.gridheight = GridBagConstraints.REMAINDER;
		c_p2.anchor = GridBagConstraints.WEST;
		record_navigation.add(email_button, c_p2);

		emailaddress.setColumns(14);
		c_p2.fill = GridBagConstraints.NONE;    
		c_p2.gridx = 1;
		c_p2.gridy = 3;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 2;
		c_p2.gridheight = GridBagConstraints.REMAINDER;
		c_p2.anchor = GridBagConstraints.EAST;
		record_navigation.add(emailaddress, c_p2);

		c_p2.anchor = GridBagConstraints.CENTER;
		c_p2.gridx = 1;
		c_p2.gridy = 3;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 3;
		scale_panel.add(new JLabel("                    "), c_p2);

		c_p2.anchor = GridBagConstraints.CENTER;
		c_p2.gridx = 0;
		c_p2.gridy = 2;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 3;
		scale_panel.add(new JLabel("                                   "), c_p2);


		c_p2.anchor = GridBagConstraints.WEST;
		c_p2.gridx = 3;
		c_p2.gridy =  2;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 1;
		c_p2.gridheight = 1;
		scale_panel.add(record_navigation, c_p2);

		c_p2.anchor = GridBagConstraints.WEST;
		c_p2.gridx = 0;
		c_p2.gridy =  1;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 1;
		c_p2.gridheight = 1;
		scale_panel.add(new JLabel("Zoom-Y: "), c_p2);


		c_p2.anchor = GridBagConstraints.WEST;
		c_p2.gridx = 1;
		c_p2.gridy =  1;
		c_p2.weightx = 0.0;
		c_p2.weighty = 0.0;
		c_p2.gridwidth = 1;
		c_p2.gridheight = 1;
		scale_panel.add(zoomy_slider, c_p2);

		//signal visibility controls, above the canvas
		c_p2.gridx = 0;
		// The signal controls sit in row 0 above the canvas, spanning the same nine columns
		// starting at column 2.
		c_p2.gridy = 0;
		signal_visibility.add(signal_box, c_p2);
		c_p2.gridx = 1;
		signal_visibility.add(show_button, c_p2);
		c_p2.gridx = 2;
		signal_visibility.add(hide_button, c_p2);

		c_p2.gridx = 2;
		c_p2.gridwidth = 9;
		scale_panel.add(signal_visibility, c_p2);


		//load record event
		panel1_loadrec.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				//reset other buttons
				next2.setEnabled(true);
				next2_half.setEnabled(true);
				prev2.setEnabled(true);
				prev2_half.setEnabled(true);
				next_annot.setEnabled(true);
				prev_annot.setEnabled(true);
				movieslider.setEnabled(true);
				//move slider back to 0
				movieslider.setValue(0);
				String new_rec = RECORD_ID;

				// For example, DATABASE "db1" and record "100" give a record-info query ending
				// "?db=db1&rec=100"; the other two queries differ only in the script name.
				String fulldbname = SERVER+"/cgi-bin/hermes/get_recordinfo_wrapper.cgi?db="+DATABASE+"&rec=";
				String fullquery = fulldbname + new_rec;
				String full_waveform_query = SERVER +"/cgi-bin/hermes/get_ecg_waveform_wrapper.cgi?db="+DATABASE+"&rec=";
				full_waveform_query += new_rec;

				String full_annotation_query = SERVER +"/cgi-bin/hermes/get_ecg_annotation_wrapper.cgi?db="+DATABASE+"&rec=";
				full_annotation_query += new_rec;

				//detect if annotator has anything appended
				char [] c = ANNOTATOR.toCharArray();
				int i;
				for (i=0; i<ANNOTATOR.length(); i++){
					if (c[0]=='('){
						ANNOTATOR = "";
						break;
					}
					if (c[i]=='-'){
						ANNOTATOR = ANNOTATOR.substring(0, i);
						break;
					}
				}

				//reset other sliders
				speed_slider.setValue(5);

				// The canvas is reset before load receives the record-info, waveform and
				// annotation queries together with the trimmed annotator, database and record.
				child_canvas2.reset();
				child_canvas2.load(fullquery, full_waveform_query, full_annotation_query, ANNOTATOR, DATABASE, new_rec);

				// Index 1 is the Waveform Viewer tab, because it is added second below.
				tp.setSelectedIndex(1);
			}});

		// Both tabs scroll vertically at all times; horizontal bars appear only when the content
		// is wider than the tab.
		JScrollPane scrolltab = new JScrollPane(p1, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS , ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		final JScrollPane scrolltab2 = new JScrollPane(scale_panel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS , ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// From the defaults: p1 is 1050 by 1000 and scale_panel is 1050 by 800.
		p1.setPreferredSize(new Dimension(Width+50, Height+200));
		scale_panel.setPreferredSize(new Dimension(Width+50, Height));

		// These scroll positions are set before either pane has been laid out, using whatever
		// range the bars hold at that moment.
		final JScrollBar jsb = scrolltab.getVerticalScrollBar();
		jsb.setValue(jsb.getMaximum()/2+100);

		final JScrollBar jsb2 = scrolltab2.getVerticalScrollBar();
		// Doubles the viewer bar's current maximum, minus 50, and scrolls it to the top.
		jsb2.setMaximum(2*jsb2.getMaximum()-50);
		jsb2.setValue(jsb2.getMinimum());

		final JScrollBar jsb22 = scrolltab2.getHorizontalScrollBar();
		jsb22.setValue(10);

		// Tab order sets the indexes: Record Selection is 0 and the viewer is 1, which the load
		// handler selects.
		tp.addTab(p1_name, scrolltab);
		tp.addTab(p2_name, scrolltab2);


		// These constraints keep the content pane's right and bottom edges 5 pixels beyond the tab
		// pane's edges.
		SpringLayout spring = new SpringLayout();
		c.setLayout(spring);
		c.setBackground(Color.white);
		c.add(tp, BorderLayout.CENTER);

		spring.putConstraint(SpringLayout.EAST, c, 5,SpringLayout.EAST, tp);
		spring.putConstraint(SpringLayout.SOUTH, c, 5, SpringLayout.SOUTH, tp);
	}

	/**
	 * The new item is added to mainmenu; assigning it to cb_item does not change the caller's
	 * variable, since Java passes references by value.
	 */
	public void setmenu(String mainname, JCheckBoxMenuItem cb_item, JMenu mainmenu)
	{
		cb_item= new JCheckBoxMenuItem(mainname);
		mainmenu.add(cb_item);
	}

	/**
	 * Returns the text before the first '-': "abc-def" gives "abc", a string without '-' or one
	 * starting with '(' is returned as is, and "" gives "".
	 */
	public String parsestring(String str0){
		String str1 = str0;
		char [] c = str1.toCharArray();
		int i;
		for (i=0; i<str1.length(); i++){
			// a leading '(' leaves the string unchanged
			if (c[0]=='('){
				break;
			}
			if (c[i]=='-'){
				str1 = str1.substring(0, i);
				break;
			}
		}      
		return str1;
	}

	/**
	 * Returns the body at url decoded with the platform's default charset; a bad URL yields "",
	 * and a read error returns whatever was read before it.
	 */
	public String ServerRequest(String url){

		String encoded_file = "";

		try {
			URL url_new = new URL(url);
			InputStream url_connection = url_new.openStream();

			BufferedInputStream bis = new BufferedInputStream(url_connection);
			Reader r     = new InputStreamReader(bis);

			int intch;

			// Appends one char at a time, building a new String on each step.
			while ((intch = r.read()) != -1){
				encoded_file = encoded_file + (char)intch;
			}
			r.close();


		}catch (MalformedURLException e2) {
		} catch (IOException e2) {
		}

		return encoded_file;

	}

	/**
	 * Loads an image resource stored next to this class; it returns null, after printing a
	 * message, when the resource is missing or nothing could be read.
	 */
	protected static ImageIcon createAppletImageIcon(String path,
			String description) {
		int MAX_IMAGE_SIZE = 75000; //Change this to the size of your biggest image, in bytes.
		int count = 0;
		InputStream resource = hermes.class.getResourceAsStream(path);
		if (resource != null) {
			BufferedInputStream imgStream = new BufferedInputStream(resource);
			byte buf[] = new byte[MAX_IMAGE_SIZE];
			try {
				// A single read fills at most MAX_IMAGE_SIZE bytes; count only detects an empty or
				// failed read, and the whole buffer is passed to createImage.
				count = imgStream.read(buf);
			} catch (IOException ieo) {
				System.err.println("Couldn't read stream from file: " + path);
			}

			try {
				imgStream.close();
			} catch (IOException ieo) {
				System.err.println("Can't close file " + path);
			}

			// count stays 0 when the read throws, so a failed read also returns null.
			if (count <= 0) {
				System.err.println("Empty file: " + path);
				return null;
			}
			return new ImageIcon(
					Toolkit.getDefaultToolkit().createImage(buf),description);
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}
}
