/*
 * Shows one eye's view of the shared scene in a full-width window covering half the screen, with
 * the right eye on top and the left eye below. The constructor records the eye side, installs the
 * key listener, then sizes and places the frame. It then builds a canvas and a compatibility-mode
 * View whose platform hangs under the group passed in. setCameraPosition puts the eye at plus or
 * minus itsParalax on x and runs again after every typed key.
 */
package CalreVo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.Group;
import javax.media.j3d.PhysicalBody;
import javax.media.j3d.PhysicalEnvironment;
import javax.media.j3d.Transform3D;
import javax.media.j3d.View;
import javax.media.j3d.ViewPlatform;
import javax.swing.JFrame;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class EyeWindow extends JFrame
{
   BorderLayout borderLayout1 = new BorderLayout();

   public EyeWindow(int eyeSide,Group group)
   {
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try
        {
            itsEyeSide = eyeSide;
            jbInit();
            //
            // Set the size and location if this is a left side or right side eye
            // window. We will leave a blank line between the two eye windows
            //
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // For a 1080-pixel screen, height = 540 - 22 = 518: the right eye covers rows 0 to
            // 517, the gap covers 518 to 561, and the left eye runs from 562 to the bottom.
            int height = screenSize.height / 2 - BLANK_INTERVAL / 2;
            setSize(new Dimension(screenSize.width,height));
            if (eyeSide == LEFT_EYE)
                setLocation(0, height + BLANK_INTERVAL);
            else
                setLocation(0,0);

            graphicsInit(group);

            setVisible(true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
   }
   
   private void jbInit() throws Exception
   {
      this.getContentPane().setLayout( borderLayout1 );
      this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      // This listener is also attached to the canvas in graphicsInit through getKeyListeners()[0],
      // so jbInit must run before graphicsInit.
      addKeyListener(new KeyAdapter() {
          public void keyTyped(KeyEvent e) {
              this_keyTyped(e);
          }
      });
   }
   
   private void graphicsInit(Group group)
   {
        GraphicsEnvironment theEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();  
        GraphicsDevice theDevice  = theEnvironment.getDefaultScreenDevice();
        GraphicsConfiguration[] configs = theDevice.getConfigurations();
        
        GraphicsConfigTemplate3D configTemplate = new GraphicsConfigTemplate3D();
        GraphicsConfiguration usedConfig = configTemplate.getBestConfiguration(configs);
        itsCanvas3D = new Canvas3D(usedConfig);
        // The canvas takes the keyboard focus, so the keys typed into this window reach it.
        itsCanvas3D.addKeyListener(getKeyListeners()[0]);
        this.getContentPane().add(itsCanvas3D);
        
        // Create the view platform and the view. Add the view platform to the view.
        ViewPlatform viewPlatform = new ViewPlatform();
        group.addChild(viewPlatform);
        
        // Compatibility mode makes the View take the eye transform from setVpcToEc and the
        // projection matrices set below as given, instead of deriving them from the physical body
        // and screen.
        itsView.setCompatibilityModeEnable(true);
        itsView.setProjectionPolicy(View.PERSPECTIVE_PROJECTION);
        //
        // PhysicalBody and PhysicalEnvironment must be created, I guess.
        // Although we know nothing about either.
        //
        itsView.setPhysicalBody(new PhysicalBody());
        itsView.setPhysicalEnvironment(new PhysicalEnvironment());
        itsView.addCanvas3D(itsCanvas3D);
        itsView.attachViewPlatform(viewPlatform);

        setCameraPosition();
        
        Transform3D cameraView = new Transform3D();
        // A symmetric frustum, half-width 0.45 at near plane 1, with far plane 50; the cubes, 13
        // to 17 units from an eye at z 20, fall inside it. Each canvas shows one eye only, so both
        // projections get the same matrix.
        cameraView.frustum(-0.45,0.45,-0.45,0.45,1.0,50.0);
        itsView.setLeftProjection(cameraView);
        itsView.setRightProjection(cameraView);
    }
    
    /**
     * Position the camera, taking into account the paralax and whether this
     * is a left or right eye window.
     */
    private void setCameraPosition()
    {
        Transform3D cameraPosition = new Transform3D();
        // lookAt builds the world-to-eye transform for an eye at (±itsParalax, 0, 20) aimed at the
        // origin with y up; with the default 0.3, the two eyes are 0.6 apart.
        if (itsEyeSide == RIGHT_EYE)
            cameraPosition.lookAt(new Point3d(itsParalax,0.0,DISTANCE_TO_EYE_FOCUS),
                                  new Point3d(0.0,0.0,0.0),
                                  new Vector3d(0.0,1.0,0.0));
        else
            cameraPosition.lookAt(new Point3d(-itsParalax,0.0,DISTANCE_TO_EYE_FOCUS),
                                  new Point3d(0.0,0.0,0.0),
                                  new Vector3d(0.0,1.0,0.0));
        
        itsView.setVpcToEc(cameraPosition);        
    }

    protected void processWindowEvent(WindowEvent e)
    {
        super.processWindowEvent(e);
        // Closing either eye window ends the whole program, not just this frame.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            System.exit(0);
    }
    
    public static final int RIGHT_EYE = 0;
    public static final int LEFT_EYE = 1;
    private static final int BLANK_INTERVAL = 44;
    private static final double DISTANCE_TO_EYE_FOCUS = 20.0;
    private double itsParalax = 0.3;
    private int itsEyeSide = RIGHT_EYE;
    Canvas3D itsCanvas3D = null;
    final View itsView = new View();

    void this_keyTyped(KeyEvent e) {
        // '<' widens this window's offset by 0.01 without limit. '>' narrows it by 0.01 only while
        // the result stays above 0.01 (0.3 becomes 0.29), so the eye never reaches the centre
        // line. Other keys still recompute the position.
        if (e.getKeyChar() == '<')
            itsParalax += 0.01;
        else if (e.getKeyChar() == '>')
            itsParalax = itsParalax - 0.01 > 0.01 ? itsParalax - 0.01 : itsParalax;
        setCameraPosition();
    }
}
