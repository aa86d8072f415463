/*
 * Builds a Java 3D scene of four colour cubes and shows it through two eye windows that share one
 * mouse-rotated camera group. The constructor first runs graphicsInit, which fills the content
 * branch, makes it live, and puts the view rotator and its mouse behavior under the camera branch.
 * Each EyeWindow then hangs its own view platform under that rotator. Only after both have done so
 * is the camera branch compiled and added to the locale, since a live or compiled group refuses
 * new children unless it allows them.
 */
package CalreVo;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.geometry.ColorCube;

import javax.media.j3d.Alpha;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Locale;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.ScaleInterpolator;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.VirtualUniverse;
import javax.swing.UIManager;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class CalreVoMain
{
    boolean packFrame = false;

    //Construct the application
    public CalreVoMain()
    {
        graphicsInit();
        
        // Both windows get the same rotator group, so one mouse drag turns both eyes' viewpoints
        // together.
        new EyeWindow(EyeWindow.RIGHT_EYE,itsViewRotator);
        new EyeWindow(EyeWindow.LEFT_EYE,itsViewRotator);
        
        itsCameraBranchGroup.compile();
        itsLocale.addBranchGraph(itsCameraBranchGroup);
    }
  
    //Main method
    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception e)
        {
        }
        new CalreVoMain();
    }
    
    private void graphicsInit()
    {
        BoundingSphere bounds = new BoundingSphere(new Point3d(0.0,0.0,0.0),100.0);
        // MouseRotate reads the current transform and writes the rotated one back on each drag, so
        // the group needs both capabilities before it goes live.
        itsViewRotator.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        itsViewRotator.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        itsCameraBranchGroup.addChild(itsViewRotator);
        
        MouseRotate rotBehavior = new MouseRotate(itsViewRotator);
        rotBehavior.setSchedulingBounds(bounds);
        itsCameraBranchGroup.addChild(rotBehavior);
        
        // Loops forever (-1), with the value rising over 5000 ms and falling over 5000 ms and no
        // pauses, so the cube's scale goes from 1 to 2 and back every 10 seconds.
        Alpha upDownAlpha = new Alpha(-1,Alpha.INCREASING_ENABLE + Alpha.DECREASING_ENABLE,
                                      0,0,
                                      5000,0,0,
                                      5000,0,0);
        TransformGroup pulsatingTransformGroup = new TransformGroup();
        pulsatingTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        ScaleInterpolator scaleSource = new ScaleInterpolator(upDownAlpha,
                                                              pulsatingTransformGroup,
                                                              new Transform3D(),1,2);
        // Interpolators run only while this sphere of radius 100 around the origin meets a view
        // platform's activation volume; the eyes at distance 20 lie inside it.
        scaleSource.setSchedulingBounds(bounds);
        pulsatingTransformGroup.addChild(new ColorCube(0.5));
        
        Transform3D translation1 = new Transform3D();
        // Turned about 90 degrees (1.57 rad) around the (1,1,0) axis and moved 3 units along z;
        // the other fixed cube is placed the same way at z 5.
        translation1.setRotation(new AxisAngle4d(1.0,1.0,0.0,1.57));
        translation1.setTranslation(new Vector3d(0.0,0.0,3.0));
        TransformGroup fixedTransformGroup1 = new TransformGroup(translation1);
        fixedTransformGroup1.addChild(new ColorCube(0.5));
        
        Transform3D translation2 = new Transform3D();
        translation2.setRotation(new AxisAngle4d(0.0,1.0,1.0,3.14));
        translation2.setTranslation(new Vector3d(0.0,1.0,5.0));
        TransformGroup fixedTransformGroup2 = new TransformGroup(translation2);
        fixedTransformGroup2.addChild(new ColorCube(0.5));
        
        Transform3D translation3 = new Transform3D();
        translation3.setRotation(new AxisAngle4d(1.0,0.0,1.0,3.14 / 3));
        translation3.setTranslation(new Vector3d(0.2,0.0,7.0));
        TransformGroup orbitTransformGroup3 = new TransformGroup(translation3);
        orbitTransformGroup3.addChild(new ColorCube(0.5));
        
        // The third cube, offset to (0.2, 0, 7), sits inside this group, so spinning the group
        // about its Y axis makes the cube orbit the origin at a radius of about 7, once every 5000
        // ms.
        TransformGroup rotatingTransformGroup = new TransformGroup();
        rotatingTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        Alpha rotAlpha = new Alpha(-1,5000);
        RotationInterpolator rotationSource = new RotationInterpolator(rotAlpha,rotatingTransformGroup);
        rotationSource.setSchedulingBounds(bounds);
        rotatingTransformGroup.addChild(orbitTransformGroup3);
        
        itsRootBranchGroup.addChild(fixedTransformGroup2);
        itsRootBranchGroup.addChild(fixedTransformGroup1);
        itsRootBranchGroup.addChild(pulsatingTransformGroup);
        itsRootBranchGroup.addChild(rotatingTransformGroup);
        itsRootBranchGroup.addChild(rotationSource);
        itsRootBranchGroup.addChild(scaleSource);
        
        itsRootBranchGroup.compile();
        itsLocale.addBranchGraph(itsRootBranchGroup);
    }
    
    /**
     * Declared last but initialized before the constructor body runs, so graphicsInit and the
     * EyeWindows can already use them.
     */
    private final Locale itsLocale = new Locale(new VirtualUniverse());
    private final BranchGroup itsCameraBranchGroup = new BranchGroup();
    private final TransformGroup itsViewRotator = new TransformGroup();
    private final BranchGroup itsRootBranchGroup = new BranchGroup();
}
