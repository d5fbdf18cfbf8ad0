package com.pelsavia.admintool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * Panel showing a labelled progress bar.
 *
 */
public class AdvancedCard extends JPanel
{
	private static final long serialVersionUID = 6795556439272654089L;
	
	private JLabel progressLabel;
	private JProgressBar progressBar;
	private ResourceBundle bundle;

	/**
	 * Constructs an <code>AdvancedCard</code>.
	 */
	public AdvancedCard(ResourceBundle bundle)
	{
		super();
      	this.bundle = bundle;
		buildLayout();
	}

	private void buildLayout()
	{
		setBorder(new EmptyBorder(20, 10, 10, 10));
		setLayout(new BorderLayout());

		// Create the Advanced Card work area panel
		JPanel jpnlAdvanced = new JPanel();
		jpnlAdvanced.setLayout(new BoxLayout(jpnlAdvanced, BoxLayout.Y_AXIS));

		// Create the progress bar panel
		JPanel jpnlProgressLbl = new JPanel();
		// The 100-pixel top inset pushes the progress label well below the card's top edge.
		jpnlProgressLbl.setBorder(new EmptyBorder(100, 0, 0, 0));
		jpnlProgressLbl.setLayout(new FlowLayout(FlowLayout.LEFT));
		// getString throws MissingResourceException if the bundle lacks LBL_PROGRESS.
		progressLabel = new JLabel(bundle.getString("LBL_PROGRESS"));
		jpnlProgressLbl.add(progressLabel);
		jpnlAdvanced.add(jpnlProgressLbl);

		JPanel jpnlProgress = new JPanel();
		jpnlProgress.setLayout(new BorderLayout());
		// The range is 0 to 100, so setProgressValue takes a percentage. The bar clamps values
		// outside it.
		progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		
		progressLabel.setLabelFor(progressBar);
		
		jpnlProgress.add(progressBar, BorderLayout.NORTH);
		jpnlAdvanced.add(jpnlProgress);

		add(jpnlAdvanced, BorderLayout.NORTH);
		// The empty centre panel takes the spare height, keeping the work area at its preferred
		// height at the top.
		add(new JPanel(), BorderLayout.CENTER);
	}

	/**
	 * Sets the displayed value of the progress card progress bar.
	 *
	 * @param iValue Integer value to display
	 */
	public void setProgressValue(int iValue)
	{
		progressBar.setValue(iValue);
	}
}
