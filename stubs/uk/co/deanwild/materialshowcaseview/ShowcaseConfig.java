// Stand-in for MaterialShowcaseView's sequence settings (uk.co.deanwild.materialshowcaseview.ShowcaseConfig).
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    long delay;
    boolean renderOverNavigationBar;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setRenderOverNavigationBar(boolean renderOverNavigationBar) {
        this.renderOverNavigationBar = renderOverNavigationBar;
    }
}
