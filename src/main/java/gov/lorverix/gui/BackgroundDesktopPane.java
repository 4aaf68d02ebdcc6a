/*
 * A desktop pane that loads an image once from the classpath and paints it in the bottom-right
 * corner under its internal frames.
 */
package gov.lorverix.gui;

import gov.lorverix.util.FileUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.FileNotFoundException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;

public class BackgroundDesktopPane extends JDesktopPane {
	private static final long serialVersionUID = -6491196236176847217L;
	Image background;

	public BackgroundDesktopPane(String classpathFile) throws FileNotFoundException {
		URL back = FileUtils.getClasspathURL(classpathFile);
		this.background = new ImageIcon(back).getImage();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Fills the pane with its background first, so nothing stale is left around the image.
		super.paintComponent(g);

		Dimension size = getSize();
		// For a 100x50 image in an 800x600 pane the offsets are (700, 550); an image larger than
		// the pane gets negative offsets and is cut off at the top and left.
		g.drawImage(this.background, (int) size.getWidth() - this.background.getWidth(null),
				(int) size.getHeight() - this.background.getHeight(null), null);

	}
}
