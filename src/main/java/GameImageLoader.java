import javax.microedition.lcdui.Image;

/**
 * Only "/game.anu" groups 0 and 1 map to images; everything else yields null.
 */
public class GameImageLoader extends ImageLoaderBase {

	@Override
	public Image getImage(String fileName, int group) {
		Image target = null;
		
		// Throws NullPointerException if fileName is null.
		if(fileName.equals("/game.anu")){
			if(group == 0)
				target = Resources.loadImage("/1.png");
				
			if(group == 1)
				target = Resources.loadImage("/2.png");
		}
		
		return target;
	}

}
