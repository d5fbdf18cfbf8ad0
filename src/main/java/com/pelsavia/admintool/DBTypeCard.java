/*
 * Swing panel offering a choice between Oracle and SQL Server, with Oracle preselected. When
 * showPrecompile is true it also shows a precompilation checkbox under three lines of explanatory
 * text. The constructor stores the bundle and the showPrecompile flag before building the layout,
 * because buildLayout reads both. Callers read the choices through isOracleSelected and
 * isPrecompileSelected; the radio and checkbox fields are also package-visible.
 */
package com.pelsavia.admintool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * This card lets users choose what kind of database they are working
 * with.  It also gives a checkbox for precompilation.
 */
public class DBTypeCard extends JPanel {
    private static final long serialVersionUID = -2830615075939505186L;
    /**
     * Stays null when showPrecompile is false; isPrecompileSelected allows for that.
     */
    JCheckBox precompileCheckBox;
    JRadioButton oracleRadio;
    JRadioButton sqlServerRadio;
    private ResourceBundle bundle;
    private boolean showPrecompile;

    /**
     * Constructor.
     */
    public DBTypeCard(ResourceBundle bundle, boolean showPrecompile) {
        this.bundle = bundle;
        this.showPrecompile = showPrecompile;
        buildLayout();
    }

    /**
     * Builds the widgets.
     */
    private void buildLayout() {
        setBorder(new EmptyBorder(20, 10, 10, 10));
        setLayout(new BorderLayout());

        JPanel jpnlDBType = new JPanel();
        jpnlDBType.setLayout(new BoxLayout(jpnlDBType, BoxLayout.Y_AXIS));

        // Title
        //-------------------------------------------------------
        JPanel jpnlStart = new JPanel();
        jpnlStart.setLayout(new FlowLayout(FlowLayout.LEFT));
        jpnlStart.setBorder(new EmptyBorder(0, 0, 15, 0));
        JLabel lbl = new JLabel(bundle.getString("LBL_MAIN_TITLE"));
        lbl.setFont(new Font(lbl.getFont().getName(), Font.BOLD, 16));
        jpnlStart.add(lbl);

        jpnlDBType.add(jpnlStart);

        // LBL_DB_TYPE
        //-------------------------------------------------------
        JPanel jpnlDBTypeFlow = new JPanel();
        lbl.setLabelFor(jpnlDBTypeFlow);
        jpnlDBTypeFlow.setLayout(new FlowLayout(FlowLayout.LEFT));
        jpnlDBTypeFlow.add(new JLabel(bundle.getString("LBL_DB_TYPE")));
        jpnlDBType.add(jpnlDBTypeFlow);

        // RADIO_ORACLE + RADIO_SQL_SERVER
        //-------------------------------------------------------
        oracleRadio = new JRadioButton(bundle.getString("RADIO_ORACLE"));
        sqlServerRadio = new JRadioButton(bundle.getString("RADIO_SQL_SERVER"));
        // The ButtonGroup makes the two radios mutually exclusive, so isOracleSelected returning
        // false means SQL Server is chosen.
        final ButtonGroup group = new ButtonGroup();
        group.add(oracleRadio);
        group.add(sqlServerRadio);

        jpnlDBType.add(Box.createVerticalStrut(5));
        JPanel jpnlOracle = new JPanel();
        jpnlOracle.setBorder(new EmptyBorder(0, 20, 0, 0));
        jpnlOracle.setLayout(new FlowLayout(FlowLayout.LEFT));
        jpnlOracle.add(oracleRadio);
        jpnlDBType.add(jpnlOracle);

        JPanel jpnlSQLServer = new JPanel();
        jpnlSQLServer.setBorder(new EmptyBorder(0, 20, 0, 0));
        jpnlSQLServer.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Oracle is the default choice.
        oracleRadio.setSelected(true);
        jpnlSQLServer.add(sqlServerRadio);
        jpnlDBType.add(jpnlSQLServer);

        jpnlDBType.add(Box.createVerticalStrut(25));

        // LBL_PRECOMPILE1 + LBL_PRECOMPILE2 + LBL_PRECOMPILE3 + CHK_PRECOMPILE
        //-------------------------------------------------------
        if (showPrecompile) {
            precompileCheckBox =
                new JCheckBox(bundle.getString("CHK_PRECOMPILE"));

            JPanel jpnlPrecompile = new JPanel();
            jpnlPrecompile.setLayout(new FlowLayout(FlowLayout.LEFT));
            jpnlPrecompile.add(new JLabel(bundle.getString("LBL_PRECOMPILE1")));
            jpnlDBType.add(jpnlPrecompile);

            jpnlPrecompile = new JPanel();
            jpnlPrecompile.setLayout(new FlowLayout(FlowLayout.LEFT));
            jpnlPrecompile.add(new JLabel(bundle.getString("LBL_PRECOMPILE2")));
            jpnlDBType.add(jpnlPrecompile);

            jpnlPrecompile = new JPanel();
            jpnlPrecompile.setLayout(new FlowLayout(FlowLayout.LEFT));
            jpnlPrecompile.add(new JLabel(bundle.getString("LBL_PRECOMPILE3")));
            jpnlDBType.add(jpnlPrecompile);

            jpnlPrecompile = new JPanel();
            jpnlPrecompile.setBorder(new EmptyBorder(0, 20, 0, 0));
            jpnlPrecompile.setLayout(new FlowLayout(FlowLayout.LEFT));
            precompileCheckBox.setSelected(true);
            jpnlPrecompile.add(precompileCheckBox);

            jpnlDBType.add(jpnlPrecompile);
        }

        // The form sits NORTH at its preferred height, and an empty CENTER panel takes the rest,
        // so the controls do not spread out when the card is taller.
        add(jpnlDBType, BorderLayout.NORTH);
        add(new JPanel(), BorderLayout.CENTER);
    }

    /**
     * Tells if the precompilation checkbox is checked.
     */
    public boolean isPrecompileSelected() {
        // The short-circuit order matters. With showPrecompile false the checkbox was never
        // created, and the method returns false without touching it.
        return ((showPrecompile) && (precompileCheckBox.isSelected()));
    }

    /**
     * Tells if the Oracle database type radio is selected.
     */
    public boolean isOracleSelected() {
        return oracleRadio.isSelected();
    }
}
