/*
 * A Swing window that loads diffuser flow coefficient rows from a comma-delimited file into a
 * FlowTableModel. It then packs those rows and four controller settings into a binary file named
 * C.flc in the working directory, and sends that file over FTP to an address the user types in.
 * The toolbar steps run in order: a load enables Convert, and a successful write by Convert
 * enables Upload. The version label carries state between steps: the load fills it and Convert
 * reads it back as an integer. The settings fields start at 60, 1, 0.5 and 1 and are parsed only
 * when Convert is pressed.
 */
package za.co.tellalix.mlm.app.dialogs.flowCoef;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;

import za.co.tellalix.bacs.net.data.flowCoefs.DiffuserInfoCoefTable;
import za.co.tellalix.bacs.net.mlm.NodeFirmwareUpgrader;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharFtpUploader;

public class FlowConstTable extends JFrame
{

	private JScrollPane scrollPane;
	private JTable table;
	/**
	 * Holds the loaded rows; loading, converting and getDiffuserTypeCoefTable all read or write
	 * table data only through this model.
	 */
	private FlowTableModel model;
	private JToolBar toolBar;
	private JButton btnConvert;
	private JButton btnCsv;
	private JButton btnUpload;
	private boolean loaded;
	private boolean converted;
	/**
	 * Shows the version string returned by the CSV load; Convert parses it with Integer.parseInt,
	 * so a non-numeric version makes Convert throw NumberFormatException.
	 */
	private JLabel txtVersion;
	private JLabel lblVersion;
	private JPanel panel;
	private JLabel lblExeRate;
	private JTextField txtExeRate;
	private JLabel lblGain;
	private JTextField txtGain;
	private JLabel lblDeadBand;
	private JTextField txtDeadband;
	private JLabel lblResetRate;
	private JTextField txtResetRate;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args)
	{
		// Builds the frame on the Swing event thread after the stand-alone init call; an exception
		// from either step is only printed, and then no window appears.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					NodeFirmwareUpgrader.initForStandAlone();

					FlowConstTable frame = new FlowConstTable();
					frame.setVisible(true);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Create the frame.
	 */
	public FlowConstTable()
	{
		setBounds(100, 100, 450, 300);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		scrollPane = new JScrollPane();
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		model= new FlowTableModel();
		table = new JTable();
		table.setModel(model); 
		scrollPane.setViewportView(table);
		
		toolBar = new JToolBar();
		getContentPane().add(toolBar, BorderLayout.NORTH);
		
		btnCsv = new JButton("Load");
		btnCsv.setToolTipText("Load constants for CSV file.");
		btnCsv.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{
				btnCsv_ActionPerformed(e);
			}
		});
		toolBar.add(btnCsv);
		
		btnConvert = new JButton("Convert");
		// Starts disabled because Convert depends on the version and rows that a load puts in
		// place.
		btnConvert.setEnabled(false);
		btnConvert.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnConvert_ActionPerformed(e);
			}
		});
		btnConvert.setToolTipText("Convert to bin const file.");
		toolBar.add(btnConvert);
		
		btnUpload = new JButton("Upload");
		// Enabled only once Convert has written C.flc without error.
		btnUpload.setEnabled(false);
		btnUpload.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnUpload_ActionPerformed(e);
			}
		});
		toolBar.add(btnUpload);
		
		lblVersion = new JLabel("Version:");
		toolBar.add(lblVersion);
		
		txtVersion = new JLabel();
		// A disabled label rather than a text field, so the version comes only from the loaded
		// file and cannot be typed in.
		txtVersion.setEnabled(false);
		txtVersion.setToolTipText("example: 1 or 2 etc");
		toolBar.add(txtVersion);
		
		// Settings form on the left; its four fields supply the exe, deadband, gain and reset-rate
		// values that Convert writes into the file header.
		panel = new JPanel();
		getContentPane().add(panel, BorderLayout.WEST);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0, 0};
		gbl_panel.rowHeights = new int[]{0, 0, 0, 0, 0};
		gbl_panel.columnWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		lblExeRate = new JLabel("Exe Rate");
		GridBagConstraints gbc_lblExeRate = new GridBagConstraints();
		gbc_lblExeRate.anchor = GridBagConstraints.WEST;
		gbc_lblExeRate.insets = new Insets(0, 0, 5, 5);
		gbc_lblExeRate.gridx = 0;
		gbc_lblExeRate.gridy = 0;
		panel.add(lblExeRate, gbc_lblExeRate);
		
		txtExeRate = new JTextField();
		txtExeRate.setText("60");
		GridBagConstraints gbc_txtExeRate = new GridBagConstraints();
		gbc_txtExeRate.insets = new Insets(0, 0, 5, 0);
		gbc_txtExeRate.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtExeRate.gridx = 1;
		gbc_txtExeRate.gridy = 0;
		panel.add(txtExeRate, gbc_txtExeRate);
		txtExeRate.setColumns(10);
		
		lblDeadBand = new JLabel("Dead band");
		GridBagConstraints gbc_lblDeadBand = new GridBagConstraints();
		gbc_lblDeadBand.anchor = GridBagConstraints.WEST;
		gbc_lblDeadBand.insets = new Insets(0, 0, 5, 5);
		gbc_lblDeadBand.gridx = 0;
		gbc_lblDeadBand.gridy = 1;
		panel.add(lblDeadBand, gbc_lblDeadBand);
		
		txtDeadband = new JTextField();
		txtDeadband.setText("1");
		GridBagConstraints gbc_txtDeadband = new GridBagConstraints();
		gbc_txtDeadband.insets = new Insets(0, 0, 5, 0);
		gbc_txtDeadband.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtDeadband.gridx = 1;
		gbc_txtDeadband.gridy = 1;
		panel.add(txtDeadband, gbc_txtDeadband);
		txtDeadband.setColumns(10);
		
		lblGain = new JLabel("Gain");
		GridBagConstraints gbc_lblGain = new GridBagConstraints();
		gbc_lblGain.anchor = GridBagConstraints.WEST;
		gbc_lblGain.insets = new Insets(0, 0, 5, 5);
		gbc_lblGain.gridx = 0;
		gbc_lblGain.gridy = 2;
		panel.add(lblGain, gbc_lblGain);
		
		txtGain = new JTextField();
		txtGain.setText("0.5");
		GridBagConstraints gbc_txtGain = new GridBagConstraints();
		gbc_txtGain.insets = new Insets(0, 0, 5, 0);
		gbc_txtGain.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtGain.gridx = 1;
		gbc_txtGain.gridy = 2;
		panel.add(txtGain, gbc_txtGain);
		txtGain.setColumns(10);
		
		lblResetRate = new JLabel("Reset Rate");
		GridBagConstraints gbc_lblResetRate = new GridBagConstraints();
		gbc_lblResetRate.anchor = GridBagConstraints.WEST;
		gbc_lblResetRate.insets = new Insets(0, 0, 0, 5);
		gbc_lblResetRate.gridx = 0;
		gbc_lblResetRate.gridy = 3;
		panel.add(lblResetRate, gbc_lblResetRate);
		
		txtResetRate = new JTextField();
		txtResetRate.setText("1");
		GridBagConstraints gbc_txtResetRate = new GridBagConstraints();
		gbc_txtResetRate.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtResetRate.gridx = 1;
		gbc_txtResetRate.gridy = 3;
		panel.add(txtResetRate, gbc_txtResetRate);
		txtResetRate.setColumns(10);
		
	}



	/**
	 * Parses the stream with a comma delimiter and appends a final level row built from the given
	 * value; the model closes the stream. Returns the version string, or "-1" if reading failed
	 * before the version was read, and shows it in the version label.
	 */
	public String loadCsv(InputStream is, Integer level)
	{
		String ret=model.insertFromCsv(is,",",level);
		txtVersion.setText(ret);
		
		return ret;
	}

	protected void btnCsv_ActionPerformed(ActionEvent e)
	{
		// clear old data
		while(model.getRowCount()>0)
		{
			// Rows are cleared before the chooser opens, so cancelling the dialog still leaves the
			// table empty.
			model.removeRow(0);
		}
		
		
		File defaultFile = new File("flowTable.csv");

		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(defaultFile);
		fileChooser.setSelectedFile(defaultFile);
		// The filter lists .csv and .txt files, but loadCsv always splits on commas, whichever
		// file type is chosen.
		fileChooser.setFileFilter(new FileNameExtensionFilter("Comma/tab delimited file", "csv", "txt"));
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			File file = fileChooser.getSelectedFile();
			LharFile.getExtension(file);

			FileInputStream inStream;
			try
			{
				inStream = new FileInputStream(file);
				// The height above sea level from the workspace settings becomes the value of the
				// appended level row; if the file cannot be opened, the error is only printed and
				// Convert keeps its current state.
				txtVersion.setText(loadCsv(inStream,Workspace.workspace.otherSettings.getHeightAboveSeaLevelInMeters()));
				btnConvert.setEnabled(true);
			} catch (FileNotFoundException e1)
			{
				e1.printStackTrace();
			}
			
			
		}
	
	}

	
	
	/**
	 * Builds the whole .flc image from the version in the label plus the model's row count, the
	 * four settings, a type byte and a size byte per row, and each row's coefficients. Example:
	 * three default-layout rows give 8 + 16 + 3*2 + 3*28 = 114 bytes.
	 */
	public byte[] convertToFlcFileInputStream(int exe, float deadband, float gain, float resetRate)
	{//include file header
		int ver=Integer.parseInt(txtVersion.getText());
		byte[] bytes=model.saveToInputStream(ver,exe,deadband,gain,resetRate);
		
		return bytes;
	}

	protected void btnConvert_ActionPerformed(ActionEvent e)
	{
		int ver=Integer.parseInt(txtVersion.getText());
		// Each field is parsed here, so an empty or non-numeric entry throws NumberFormatException
		// before anything is written, and Upload keeps its current state.
		byte [] con=convertToFlcFileInputStream(Integer.parseInt(txtExeRate.getText()),Float.parseFloat(txtDeadband.getText()),Float.parseFloat(txtGain.getText()),Float.parseFloat(txtResetRate.getText()));
		// Upload sends this file (C.flc in the working directory).
		try
		{
			// Creates or overwrites C.flc; on failure Upload is disabled, so it cannot be pressed
			// for a file that failed to write.
			Files.write(new File("C.flc").toPath(), con);
		} catch (IOException e1)
		{
			e1.printStackTrace();
			btnUpload.setEnabled(false);
			return;
		}

		btnUpload.setEnabled(true);
	
	}
	
	protected void btnUpload_ActionPerformed(ActionEvent e)
	{
		String file="C.flc";
		// The address is taken as typed and passed straight to the uploader; cancelling the dialog
		// gives null, which is also passed on. The file is named by the same relative path that
		// Convert wrote.
		String ip=JOptionPane.showInputDialog(this,"Enter mcu ip");
		LharFtpUploader.uploadFileFromDisk(file,ip);

	}
	
	/**
	 * Builds the lookup from whatever rows the model holds now, which after a load includes the
	 * appended level row.
	 */
	public DiffuserInfoCoefTable getDiffuserTypeCoefTable()
	{
		return model.getDiffuserTypeTable();
	}

}
