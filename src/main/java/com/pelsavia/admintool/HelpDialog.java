package com.pelsavia.admintool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Class that hold the common Help UI
 */
public class HelpDialog extends JDialog implements ActionListener, KeyListener
{
    private static final long serialVersionUID = -2515777314444745261L;

    JButton okButton;

    ResourceBundle bundle;

    /**
     * 0 shows the tree-view help, 1 the table-view help, and any other value the log-view help.
     */
    int pane;

    /**
     * Creates the Help UI dialog.
     * 
     * @param parentFrame the parent frame used to position and get focus
     * @param bundle resource bundle with the help texts
     * @param iPane integer value indicating which help dialog should open
     */
    public HelpDialog(Frame parentFrame, ResourceBundle bundle, int iPane)
    {
        super(parentFrame);
        this.bundle = bundle;
        this.pane = iPane;
        initLayout();
    }

    /**
     * Variant with no owner frame.
     */
    public HelpDialog(ResourceBundle bundle, int iPane)
    {
        this.bundle = bundle;
        this.pane = iPane;
        initLayout();
    }

    /**
     * Initializes the dialog's layout manager with components.
     */
    private void initLayout()
    {
        setModal(true);
        setResizable(false);
        setTitle(bundle.getString("HELP_DLG_TITLE"));
        // The bundle texts are joined inside one html body and rendered as HTML.
        StringBuilder sbHelp = new StringBuilder("<html><body>");
        switch (pane)
        {
            case 1:
            {
                sbHelp.append(bundle.getString("TABLE_VIEW_TEXT1"));
                sbHelp.append(bundle.getString("TABLE_VIEW_TEXT2"));
                break;
            }
            case 0:
            {
                sbHelp.append(bundle.getString("TREE_VIEW_TEXT1"));
                sbHelp.append(bundle.getString("TREE_VIEW_TEXT2"));
                sbHelp.append(bundle.getString("TREE_VIEW_TEXT3"));
                sbHelp.append(bundle.getString("TREE_VIEW_TEXT4"));
                break;
            }
            default:
            {
                sbHelp.append(bundle.getString("LOG_VIEW_TEXT"));
                break;
            }
        }

        sbHelp.append("</body></html>");
        JEditorPane editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.setEditorKit(new HTMLEditorKit());
        editorPane.setText(sbHelp.toString());
        // A zero-length selection at offset 0 keeps the caret, and the start of the text, in view.
        editorPane.setSelectionStart(0);
        editorPane.setSelectionEnd(0);

        JScrollPane editorScrollPane = new JScrollPane(editorPane);
        // Fixed size, since the dialog is not resizable.
        editorScrollPane.setPreferredSize(new Dimension(300, 250));
        getContentPane().add(editorScrollPane, BorderLayout.CENTER);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        okButton.requestFocus();
        pnlButtons.add(okButton);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        // LISTEN FOR KEYS THAT CLOSE THE DIALOG OR MOVE THE FOCUS
        editorPane.addKeyListener(this);
        // Listening on both the text pane and the dialog catches the keys wherever the focus is.
        addKeyListener(this);
        pack();
        // SCROLL TO THE TOP
        JScrollBar bar = editorScrollPane.getVerticalScrollBar();
        // Runs after pack so the scroll bar has its final range.
        bar.setValue(bar.getMinimum());
    }

    /**
     * Performs an action of the Ok button.
     */
    public void actionPerformed(ActionEvent ae)
    {
        dispose();
    }

    /**
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent ke)
    {

    }

    /**
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent ke)
    {

    }

    /**
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent ke)
    {

        // Escape and Enter both close the dialog.
        if (ke.getKeyCode() == KeyEvent.VK_ESCAPE
                || ke.getKeyCode() == KeyEvent.VK_ENTER)
        {
            dispose();
        }
        // SHIFT THE FOCUS TO THE "OK" BUTTON
        if (ke.getKeyCode() == KeyEvent.VK_TAB && (!okButton.hasFocus()))
        {
            okButton.requestFocus();
        }
    }
}
