package installer;

import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * <p>Base of the wizard's panels. The frame shows {@link #panel} and asks the panel for the ids of
 * the next and previous panels.</p>
 */
public abstract class InstallPanel implements ActionListener {

	public static final int ACTION_INSTALL = 1;
	public static final int ACTION_UPGRADE = 2;
	public static final int ACTION_REMOVE = 3;
//Constants -------------------------------------------------------------------------------------------------------------------------------

	protected InstallChoiseFrame parent = null;
	protected JPanel panel = null;

//Constructor -----------------------------------------------------------------------------------------------------------------------------

	/**
	 * <p>Constructor. Subclasses create their panel themselves.</p>
	 * @param parent InstallChoiseFrame - parental frame for this panel.
	 */
	public InstallPanel(InstallChoiseFrame parent) {
		this.parent = parent;
	}

//Methods ---------------------------------------------------------------------------------------------------------------------------------

	protected InstallChoiseFrame getParent() {
		return parent;
	}

	protected Border getBorderForPanel() {
		return BorderFactory.createEmptyBorder(20, 20, 20, 20);
	}

	protected abstract JPanel createPanel();

	/**
	 * @return id of the next panel, null when Next processes this panel.
	 */
	protected abstract String getNextPanelId();

	/**
	 * @return id of the previous panel, null for the first panel.
	 */
	protected abstract String getPreviousPanelId();

	/**
	 * Sets the buttons of the frame before the panel is shown.
	 */
	protected void updatePanelBeforeShow() {
		getParent().setAccessToBackButton(getPreviousPanelId() != null);
		getParent().setAccessToNextButton(true);
	}

	/**
	 * Called by Next when the panel has no next panel.
	 */
	protected void process() {
	}
}
