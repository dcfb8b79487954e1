/*
 * Shows a full-screen splash image on black, then hands control to the midlet. The constructor
 * rebuilds the image from the midlet's packed bytes using digits from a decoded key, starts a
 * thread that waits a decoded delay before initialising the midlet, and makes this canvas current.
 * Failures end the application.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
	private Image image;
	private Flipper midlet;
	/**
	 * Both entries are decoded once at class load; the first is the digit key for loadImage, the
	 * second the splash delay in milliseconds.
	 */
	private static final String[] strings = new String[] {
			xorDecode(toXorChars("L\tl")),
			xorDecode(toXorChars("M\nlZ")), };
	private int centerX;
	private int centerY;
	private String key = strings[0];
	/**
	 * загрузка приложения
	 */
	public SplashCanvas(Flipper midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;

		image = loadImage();
		Thread tr = new Thread(this);
		tr.start();
		
		Display.getDisplay(this.midlet).setCurrent(this);
	}

	/**
	 * отрисовка графических элементов 
	 */
	protected void paint(Graphics g) {
		g.setColor(0x0);
		g.fillRect(0, 0, getWidth(), getHeight());

		if (image != null) {
			g.drawImage(image, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			exitApp();
		}
	}

	/**
	 * расшифровка изображения заставки по ключу
	 */
	private Image loadImage() {
		byte[] data = null;
		Image img = null;
		try {
			byte[] sourceData = this.midlet.packedData;
			data = new byte[sourceData.length];
			byte postfix;
			for (int i = 0; i < data.length; i++) {
				// Each byte becomes the complement of the source byte minus the key's second
				// digit, plus one where the index modulo the first digit equals the third. A
				// non-digit key character or a zero first digit throws, and the catch below exits.
				postfix = (byte) ((~sourceData[i]) - digitValue(key.charAt(1)));
				if (i % digitValue(key.charAt(0)) == digitValue(key.charAt(2))) {
					postfix++;
				}
				data[i] = postfix;
			}
			
			img = Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			exitApp();
		}

		return img;
	}

	private int digitValue( char value ) {
		return Integer.parseInt(String.valueOf(value));
	}

	private void exitApp() {		
		this.midlet.notifyDestroyed();
	}

	/**
	 *  задержка перед загрузкой главного экрана
	 */
	public void run() {
		try {
            // A delay that does not parse as a long, or a failing init call, exits the
            // application.
            Thread.sleep(Long.parseLong(strings[1]));
			this.midlet.initState();
			this.midlet.initResources();
		} catch (Exception e) {
			exitApp();
		}
	}

	private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        // Only single-character input is changed; both literals above are longer and pass through
        // as they are.
        if (chars.length < 2)
            chars[0] ^= 33;
        return chars;
    }
    
	private static String xorDecode(char[] encodedChars) {
        for (int i = 0, length = encodedChars.length; i < length; i++)
            encodedChars[i] ^= (i % 5 == 1 ? 58 : i % 5 == 2 ? 92 : i % 5 == 3 ? 106 : i % 5 == 0 ? 126 : 33);
        return new String(encodedChars);
    }
}
