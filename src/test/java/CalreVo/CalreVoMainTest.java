/*
 * Starts the program once in the test JVM and sorts its frames into right and left eye windows by
 * the sign of each view's eye x. It then drives them all with one shared Robot: it checks window
 * layout and rendering, that a drag in one window turns both projections, that keys move only the
 * focused window's eye offset, and that closing a window ends a separate JVM. The helpers read
 * state back through each window's View and Canvas3D, and waitFor polls because rendering and
 * input are handled on other threads. Tests share the static windows, so offsets and camera turns
 * carry over between tests.
 */
package CalreVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3d;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Runs the program on the display it is given (an Xvfb with GLX will do) and drives it through
 * java.awt.Robot, as a user would.
 */
public class CalreVoMainTest
{
    // A renderer that fails at start leaves the program waiting forever: fail instead.
    @ClassRule
    public static final Timeout itsTimeout = Timeout.seconds(120);

    @BeforeClass
    public static void startProgram() throws Exception
    {
        // main must return once the windows are open, and the loop casts every frame to EyeWindow,
        // so any other frame would throw ClassCastException.
        CalreVoMain.main(new String[0]);
        for (Frame frame : Frame.getFrames())
        {
            EyeWindow window = (EyeWindow) frame;
            // The right eye sits on the positive side of x.
            if (eyeX(window) > 0)
                itsRightWindow = window;
            else
                itsLeftWindow = window;
        }
        itsRobot = new Robot();
        // Pauses 20 ms after each robot event.
        itsRobot.setAutoDelay(20);
    }

    @Test
    public void startOpensOneWindowPerEyeShowingTheScene() throws Exception
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // For a 1080-pixel-high screen this is 540 - 22 = 518, so the left window starts at 518 +
        // 44 = 562, leaving a 44-pixel band between the windows.
        int height = screenSize.height / 2 - 22;
        assertEquals(new Rectangle(0,0,screenSize.width,height),itsRightWindow.getBounds());
        assertEquals(new Rectangle(0,height + 44,screenSize.width,height),itsLeftWindow.getBounds());
        for (EyeWindow window : new EyeWindow[] {itsRightWindow,itsLeftWindow})
        {
            assertTrue(window.isShowing());
            // The window's canvas must be the first canvas attached to its view.
            assertEquals(window.itsCanvas3D,window.itsView.getCanvas3D(0));
            // A cube face is a pure colour; the unrendered canvas has none.
            assertTrue(waitFor(() -> showsColour(window)));
        }
    }

    @Test
    public void dragInOneWindowTurnsBothCameras() throws Exception
    {
        Transform3D rightBefore = projection(itsRightWindow);
        Transform3D leftBefore = projection(itsLeftWindow);
        Point centre = centreOf(itsLeftWindow);
        itsRobot.mouseMove(centre.x,centre.y);
        itsRobot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Ten moves of (10, 5) with the button held end 100 pixels right of and 50 below the
        // centre.
        for (int step = 1; step <= 10; step++)
            itsRobot.mouseMove(centre.x + 10 * step,centre.y + 5 * step);
        itsRobot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        assertTrue(waitFor(() -> !projection(itsRightWindow).equals(rightBefore)
                                 && !projection(itsLeftWindow).equals(leftBefore)));
    }

    @Test
    public void keysChangeTheOffsetOfTheWindowThatGetsThemOnly() throws Exception
    {
        double right = eyeX(itsRightWindow);
        double left = eyeX(itsLeftWindow);
        type(itsRightWindow,KeyEvent.VK_COMMA,1);
        // The result of waitFor is ignored here; if it timed out, the assertions that follow
        // report the failure.
        waitFor(() -> eyeX(itsRightWindow) != right);
        assertEquals(right + 0.01,eyeX(itsRightWindow),1e-9);
        assertEquals(left,eyeX(itsLeftWindow),1e-9);

        // From 0.3, the 28th '>' reaches 0.02 and a 29th would take the offset to 0.01.
        type(itsLeftWindow,KeyEvent.VK_PERIOD,40);
        // Polls until the left eye's x is within 0.021 of zero, so the assertion checks that the
        // offset stopped at 0.02 rather than going lower.
        waitFor(() -> eyeX(itsLeftWindow) > -0.021);
        assertEquals(-0.02,eyeX(itsLeftWindow),1e-9);
    }

    @Test
    public void closingAWindowEndsTheProgram() throws Exception
    {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs this class's main in a child JVM on the same class path, so the program's exit on
        // close ends the child and not the test JVM.
        Process program = new ProcessBuilder(java,"--add-exports","java.desktop/sun.awt=ALL-UNNAMED",
                                             "-cp",System.getProperty("java.class.path"),
                                             CalreVoMainTest.class.getName()).inheritIO().start();
        try
        {
            // The child must exit within 60 s and with status 0.
            assertTrue(program.waitFor(60,TimeUnit.SECONDS));
            assertEquals(0,program.exitValue());
        }
        finally
        {
            // Kills the child if a failed assertion left it running; a process that has already
            // exited is not affected.
            program.destroyForcibly();
        }
    }

    /**
     * The program for closingAWindowEndsTheProgram: starts it, then closes its first window the
     * way a window manager's close button does.
     */
    public static void main(String[] args)
    {
        CalreVoMain.main(args);
        Frame window = Frame.getFrames()[0];
        // The event is only queued, so main returns at once and the exit comes from the program's
        // own close handling.
        window.getToolkit().getSystemEventQueue().postEvent(new WindowEvent(window,WindowEvent.WINDOW_CLOSING));
    }

    /** Clicks into the window, then types the key with shift held, count times. */
    private static void type(EyeWindow window,int keyCode,int count) throws Exception
    {
        Point centre = centreOf(window);
        itsRobot.mouseMove(centre.x,centre.y);
        itsRobot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        itsRobot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // The click gives the window focus; waiting for it makes sure the keys go to this window.
        assertTrue(waitFor(window::isFocused));
        for (int i = 0; i < count; i++)
        {
            // With shift held, comma and period type '<' and '>' on a US layout.
            itsRobot.keyPress(KeyEvent.VK_SHIFT);
            itsRobot.keyPress(keyCode);
            itsRobot.keyRelease(keyCode);
            itsRobot.keyRelease(KeyEvent.VK_SHIFT);
        }
        // Waits until the robot's key events have been processed.
        itsRobot.waitForIdle();
    }

    private static double eyeX(EyeWindow window)
    {
        Transform3D eyeToPlatform = new Transform3D();
        // getVpcToEc maps view-platform to eye coordinates; its inverse carries the eye origin
        // into platform coordinates, and that translation's x is the eye offset.
        window.itsView.getVpcToEc(eyeToPlatform);
        eyeToPlatform.invert();
        Vector3d eye = new Vector3d();
        eyeToPlatform.get(eye);
        return eye.x;
    }

    private static Transform3D projection(EyeWindow window)
    {
        Transform3D left = new Transform3D();
        // Fills the left- and right-eye projections; only the left one is kept.
        window.itsCanvas3D.getVworldProjection(left,new Transform3D());
        return left;
    }

    private static Rectangle canvasOnScreen(EyeWindow window)
    {
        // The canvas area in screen coordinates, leaving out the frame's decorations.
        return new Rectangle(window.itsCanvas3D.getLocationOnScreen(),window.itsCanvas3D.getSize());
    }

    private static Point centreOf(EyeWindow window)
    {
        Rectangle bounds = canvasOnScreen(window);
        return new Point((int) bounds.getCenterX(),(int) bounds.getCenterY());
    }

    private static boolean showsColour(EyeWindow window)
    {
        BufferedImage image = itsRobot.createScreenCapture(canvasOnScreen(window));
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
            {
                int rgb = image.getRGB(x,y);
                int red = rgb >> 16 & 0xff, green = rgb >> 8 & 0xff, blue = rgb & 0xff;
                // A channel spread over 200 picks out saturated colours: pure red (255,0,0) gives
                // 255, while grey (128,128,128), black or white gives 0.
                if (Math.max(red,Math.max(green,blue)) - Math.min(red,Math.min(green,blue)) > 200)
                    return true;
            }
        return false;
    }

    /** Polls the condition for up to 10 s and returns its last value. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // 100 polls 100 ms apart make the 10 s limit; a final check follows the last sleep.
        for (int i = 0; i < 100; i++)
        {
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * The eye windows and robot are set once by startProgram and shared by every test.
     */
    private static EyeWindow itsRightWindow;
    private static EyeWindow itsLeftWindow;
    private static Robot itsRobot;
}
