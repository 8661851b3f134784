import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Stands in for the applet container (a browser's applet viewer), which no longer runs on Java 17:
 * creates hermes, hands it its parameters, calls init() and start() and shows it in a window.
 * Usage: java -jar hermes.jar [server URL] [NAME=VALUE ...], e.g. WIDTH=1000 HEIGHT=800.
 */
public class AppletHost {

	public static void main(String[] args) throws Exception {
		if (args.length > 0) hermes.SERVER = args[0];
		final HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		SwingUtilities.invokeAndWait(new Runnable(){
			public void run(){
				final hermes applet = new hermes();
				applet.setStub(new AppletStub(){
					public boolean isActive(){ return true; }
					public URL getDocumentBase(){ return null; }
					public URL getCodeBase(){ return null; }
					public String getParameter(String name){ return params.get(name); }
					public AppletContext getAppletContext(){ return null; }
					public void appletResize(int width, int height){ }
				});
				applet.init();
				applet.start();
				applet.setPreferredSize(new Dimension(applet.Width, applet.Height));
				JFrame frame = new JFrame("hermes");
				frame.addWindowListener(new WindowAdapter(){
					public void windowClosing(WindowEvent e){
						applet.stop();
						System.exit(0);
					}
				});
				frame.getContentPane().add(applet);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}
}
