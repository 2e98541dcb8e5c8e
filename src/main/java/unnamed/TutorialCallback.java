/*
 * Contract for showing a tutorial page and later hiding it.
 */
package unnamed;

public interface TutorialCallback {

    void showTutorial(MediaServerDiscoveryListener tutorialpage) throws ContextException;

    void hideTutorial();
}
