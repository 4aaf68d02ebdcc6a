/*
 * Checks that BackgroundDesktopPane, sized 20 by 10, paints its image flush with the bottom-right
 * corner and fills the rest with its own background colour. The image comes from fundo.png on the
 * classpath. The pane paints into an offscreen RGB buffer that was first filled green, so any
 * pixel the pane leaves untouched stays green.
 */
package gov.lorverix.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class BackgroundDesktopPaneTest {

	@Test
	void pintaAImagemNoCantoInferiorDireito() throws Exception {
		BackgroundDesktopPane pane = new BackgroundDesktopPane("fundo.png");
		pane.setSize(20, 10);
		BufferedImage tela = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = tela.createGraphics();
		int restoAnterior = 0x00FF00;
		g.setColor(new Color(restoAnterior));
		g.fillRect(0, 0, 20, 10);
		pane.paintComponent(g);
		g.dispose();

		int vermelho = 0xFF0000;
		// The red pixels fit a 4 by 3 image drawn at the corner: 20 − 4 = 16 and 10 − 3 = 7, so
		// (16,7) and (19,9) are its two opposite corners.
		assertEquals(vermelho, tela.getRGB(16, 7) & 0xFFFFFF);
		assertEquals(vermelho, tela.getRGB(19, 9) & 0xFFFFFF);
		// Points one column to the left and one row above the image must not be red.
		assertNotEquals(vermelho, tela.getRGB(15, 9) & 0xFFFFFF);
		assertNotEquals(vermelho, tela.getRGB(16, 6) & 0xFFFFFF);
		// outside the image the pane's background replaces what was painted before
		assertEquals(pane.getBackground().getRGB() & 0xFFFFFF, tela.getRGB(0, 0) & 0xFFFFFF);
		// The background must differ from the earlier green, or the check on (0,0) would pass even
		// if nothing was painted there.
		assertNotEquals(restoAnterior, pane.getBackground().getRGB() & 0xFFFFFF);
	}
}
