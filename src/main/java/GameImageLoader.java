import javax.microedition.lcdui.Image;

/**
 * Only "/game.anu" frames 0 and 1 map to images; everything else yields null.
 */
public class GameImageLoader extends ImageLoaderBase {

	@Override
	public Image getImage(String fileName, int frameIndex) {
		Image target = null;
		
		// Throws NullPointerException if fileName is null.
		if(fileName.equals("/game.anu")){
			if(frameIndex == 0)
				target = Resources.loadImage("/1.png");
				
			if(frameIndex == 1)
				target = Resources.loadImage("/2.png");
		}
		
		return target;
	}

}
