/*
 * Builds a Swing window of logging settings. Its content is a split pane whose left side is a
 * scrollable column of equal-height rows: a logging checkbox, a node-selection button, an interval
 * spinner and four filter checkboxes. The constructor only creates and lays out components, and
 * this class attaches no listeners to them.
 */
package za.co.tellalix.mlm.app.frames.logging;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Each control is kept in a field, so the whole component tree is built in one constructor call
 * and stays reachable from the instance.
 */
public class Trend extends JFrame {

	private JPanel contentPane;
	private JSplitPane splitPane;
	private JScrollPane scrollPane;
	private JPanel panelLeft;
	private JLabel label;
	private JLabel label_1;
	private JPanel panelRowOne;
	private JPanel panelRowTwo;
	private JPanel panel;
	private JCheckBox checkBox;
	private JPanel panelL;
	private JPanel panelR;
	private JButton btnSelectNodes;
	private JPanel panelRow3;
	private JLabel label_2;
	private JPanel panel_1;
	private JSpinner spinner;
	private JLabel label_3;
	private JPanel panel_2;
	private JPanel panel_3;
	private JPanel panel_4;
	private JPanel panel_5;
	private JPanel panel_6;
	private JPanel panel_7;
	private JPanel panel_8;
	private JPanel panel_9;
	private JPanel panel_10;
	private JPanel panel_11;
	private JPanel panel_12;
	private JLabel lblFilter;
	private JCheckBox checkBox_1;
	private JCheckBox checkBox_2;
	private JCheckBox checkBox_3;
	private JCheckBox checkBox_4;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the frame on the Swing event thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// If the constructor throws, the stack trace is printed and no frame appears, but
				// the event thread keeps running.
				try {
					Trend frame = new Trend();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public Trend() {
		// Both sizes are set: bounds place the window at the screen origin now, while the
		// preferred size is what pack() uses at the end.
		setPreferredSize(new Dimension(800, 600));
		setBounds(new Rectangle(0, 0, 800, 600));
		// Closing this frame ends the whole JVM.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		contentPane = new JPanel();
		// The 5-pixel empty border keeps the split pane off the window edges on all four sides.
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		splitPane = new JSplitPane();
		contentPane.add(splitPane, BorderLayout.CENTER);

		scrollPane = new JScrollPane();
		splitPane.setLeftComponent(scrollPane);

		panelLeft = new JPanel();
		// When the split pane's left side is smaller than 300x500, the scroll pane shows scroll
		// bars.
		panelLeft.setPreferredSize(new Dimension(300, 500));
		scrollPane.setViewportView(panelLeft);
		panelLeft.setLayout(new BorderLayout(0, 0));

		panel = new JPanel();
		panel.setBackground(Color.ORANGE);
		// In the NORTH slot the grid gets only its preferred height, so its rows are not stretched
		// to fill the 500-pixel panel. There are 14 rows: six with controls and eight empty ones,
		// each as tall as the tallest row.
		panelLeft.add(panel, BorderLayout.NORTH);
		// Zero rows, one column: the grid grows by one equal-height row per added panel.
		panel.setLayout(new GridLayout(0, 1, 0, 0));

		panelRowOne = new JPanel();
		panelRowOne.setSize(new Dimension(300, 0));
		panel.add(panelRowOne);
		panelRowOne.setLayout(new BorderLayout(0, 0));

		panelL = new JPanel();
		// A new JPanel uses a FlowLayout by default, which is why this cast holds.
		FlowLayout flowLayout_1 = (FlowLayout) panelL.getLayout();
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		// WEST and EAST pin the label to the left edge and the checkbox to the right edge, with
		// free space left between them.
		panelRowOne.add(panelL, BorderLayout.WEST);

		label = new JLabel("Logging Enabled:");
		panelL.add(label);

		panelR = new JPanel();
		FlowLayout flowLayout_2 = (FlowLayout) panelR.getLayout();
		flowLayout_2.setAlignment(FlowLayout.RIGHT);
		panelRowOne.add(panelR, BorderLayout.EAST);

		checkBox = new JCheckBox("");
		panelR.add(checkBox);
		checkBox.setHorizontalAlignment(SwingConstants.RIGHT);

		panelRowTwo = new JPanel();
		panel.add(panelRowTwo);
		// The 5-pixel horizontal gap separates the label from the button.
		panelRowTwo.setLayout(new BorderLayout(5, 5));

		label_1 = new JLabel("Configure what nodes are logged:");
		panelRowTwo.add(label_1, BorderLayout.WEST);

		btnSelectNodes = new JButton("Select Nodes");
		panelRowTwo.add(btnSelectNodes, BorderLayout.EAST);

		panelRow3 = new JPanel();
		panel.add(panelRow3);
		panelRow3.setLayout(new BorderLayout(0, 0));

		label_2 = new JLabel();
		label_2.setText("Logging Interval:");
		panelRow3.add(label_2, BorderLayout.WEST);

		panel_1 = new JPanel();
		panelRow3.add(panel_1, BorderLayout.EAST);

		// A JSpinner built with no model counts integers from zero with no bounds. The label added
		// next to it sits to its right in the same flow panel.
		spinner = new JSpinner();
		panel_1.add(spinner);

		label_3 = new JLabel();
		label_3.setText("s");
		panel_1.add(label_3);

		panel_2 = new JPanel();
		panel.add(panel_2);
		// This row holds only the "Filter:" label. The filter checkboxes follow in the next two
		// rows, two per row.
		panel_2.setLayout(new BorderLayout(0, 0));

		

		lblFilter = new JLabel("Filter:");
		panel_2.add(lblFilter, BorderLayout.WEST);

		panel_3 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_3.getLayout();
		panel.add(panel_3);

		checkBox_1 = new JCheckBox();
		panel_3.add(checkBox_1);
		checkBox_1.setText("TempSensor");
		// All four filter checkboxes start cleared, so nothing is filtered in when the window
		// opens.
		checkBox_1.setSelected(false);
		// 2-pixel side margins keep the checkboxes in a row narrow.
		checkBox_1.setMargin(new Insets(0, 2, 0, 2));
		// Action command equals the label text; checkBox_3 sets none, and Swing then falls back to
		// its text "FlowSensor".
		checkBox_1.setActionCommand("TempSensor");

		checkBox_2 = new JCheckBox();
		panel_3.add(checkBox_2);
		checkBox_2.setText("Diffuser Controller");
		checkBox_2.setSelected(false);
		checkBox_2.setMargin(new Insets(0, 2, 0, 2));
		checkBox_2.setActionCommand("Diffuser Controller");

		panel_4 = new JPanel();
		panel.add(panel_4);

		// Unlike the other three checkboxes, this one keeps the look-and-feel's default margin.
		checkBox_3 = new JCheckBox();
		panel_4.add(checkBox_3);
		checkBox_3.setText("FlowSensor");
		checkBox_3.setSelected(false);

		checkBox_4 = new JCheckBox();
		panel_4.add(checkBox_4);
		checkBox_4.setText("Events");
		checkBox_4.setSelected(false);
		checkBox_4.setMargin(new Insets(0, 2, 0, 2));
		checkBox_4.setActionCommand("Events");

		// Empty panels 5 to 12 each add a blank row of the same height below the controls.
		panel_5 = new JPanel();
		panel.add(panel_5);

		panel_6 = new JPanel();
		panel.add(panel_6);

		panel_7 = new JPanel();
		panel.add(panel_7);

		panel_8 = new JPanel();
		panel.add(panel_8);

		panel_9 = new JPanel();
		panel.add(panel_9);

		panel_10 = new JPanel();
		panel.add(panel_10);

		panel_11 = new JPanel();
		panel.add(panel_11);

		panel_12 = new JPanel();
		panel.add(panel_12);

		// Sizes the frame to its 800x600 preferred size; the position stays at (0,0).
		pack();
	}

}
