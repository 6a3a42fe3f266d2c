/*
 * Paints the owning Background. It clears the whole screen to black, then, if the owner has an
 * image, draws it at the owner's x and y with anchor 20, which is Graphics.TOP | LEFT.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class BackgroundPainter
  extends Sprite
{
  private final Background owner;
  
  BackgroundPainter(Background owner)
  {
    this.owner = owner;
  }
  
  public final void paint(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, Background.getScreen(this.owner).getWidth(), Background.getScreen(this.owner).getHeight());
    if (Background.getImage(this.owner) != null) {
      g.drawImage(Background.getImage(this.owner), Background.getX(this.owner), Background.getY(this.owner), 20);
    }
  }
}
