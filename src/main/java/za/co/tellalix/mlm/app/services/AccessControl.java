/*
 * Keeps three user levels, each with one stored password, and decides which actions the current
 * level may perform. The constructor reads the current level and any saved passwords from the
 * shared Workspace. Passwords are stored and compared only in encrypted, Base64-encoded form, so
 * input is encrypted with the same fixed key before it is matched. The level constants Installer,
 * BAdministrator and Viewer (0, 1, 2) also serve as indexes into both lists, so they must stay in
 * the order the constructor adds entries.
 */
package za.co.tellalix.mlm.app.services;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;

public class AccessControl {
	private List<String> userLevels = new ArrayList<String>();
	private List<String> levelPasswords = new ArrayList<String>();
	/**
	 * The constructor always replaces this with the workspace's last user level.
	 */
	private int currentLevel = 1;
	public static final int ALLOW_RESET = 1;
	public static final int ALLOW_SYNC = 2;
	public static final int ALLOW_EDIT = 3;
	public static final int ALLOW_SAVE = 4;
	public static final int ALLOW_SDONODEWRITE = 5;
	public static final int ALLOW_SPMINMAXCHANGE = 6;
	public static final int ALLOW_PROPERTIES = 7;
	
	public static final int Installer = 0;
	public static final int BAdministrator = 1;
	public static final int Viewer = 2;
	
	
	/**
	 * Key material used by every encrypt and decrypt call. Stored values only match when they were
	 * produced with this same key.
	 */
	private static final byte[] _3desData = { (byte) 0x01, (byte) 0x02,
		(byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07,
		(byte) 0x08, (byte) 0x09, (byte) 0x0A, (byte) 0x0B, (byte) 0x0C,
		(byte) 0x0D, (byte) 0x0E, (byte) 0x0F, (byte) 0x10, (byte) 0x11,
		(byte) 0x12, (byte) 0x13, (byte) 0x14, (byte) 0x15, (byte) 0x16,
		(byte) 0x17, (byte) 0x18 };
	private static SecretKeySpec _key = new SecretKeySpec(_3desData, "DESede");
	
	public AccessControl() {
		// A value outside 0 to 2 makes the later list lookups throw IndexOutOfBoundsException.
		currentLevel = Workspace.workspace.lastAccessControlUser;
		userLevels.add(Messages.getString("AccessControl.1"));
		// Each level starts with an encrypted blank entry, so set() in initPassword has an index
		// to replace.
		levelPasswords.add(encrypt(""));
		userLevels.add(Messages.getString("AccessControl.2"));
		levelPasswords.add(encrypt(""));
		userLevels.add(Messages.getString("AccessControl.3"));
		levelPasswords.add(encrypt(""));
		
		String pwinst = Workspace.workspace.passwordInstaller;
		// Saved workspace values are stored as they are, without encryption; changePassword writes
		// them already encrypted.
		if(!pwinst.equals("")){
			initPassword(AccessControl.Installer, pwinst);
		}
		String pwadmin = Workspace.workspace.passwordBuildAdmin;
		if(!pwadmin.equals("")){
			initPassword(AccessControl.BAdministrator, pwadmin);
		}
		String pwview = Workspace.workspace.passwordView;
		if(!pwview.equals("")){
			initPassword(AccessControl.Viewer, pwview);
		}
	}
	
	public int getLevel(){
		return this.currentLevel;
	}

	/**
	 * Returns an empty string for any level other than the three constants.
	 */
	public String getLevelString(){
		String retv = "";
		if(this.currentLevel == AccessControl.Installer){
			retv = Messages.getString("AccessControl.1");
		}else if(this.currentLevel == AccessControl.BAdministrator){
			retv = Messages.getString("AccessControl.2");
		}else if(this.currentLevel == AccessControl.Viewer){
			retv = Messages.getString("AccessControl.3");
		}
		return retv;
	}
	
	public void setLevel(int level){
		currentLevel = level;
	}
	
	public String[] getLevels(){
		String[] levs = new String[userLevels.size()];
		for(int i=0;i<userLevels.size();i++){
			levs[i] = userLevels.get(i);
		}
		return levs;
	}
	
	/**
	 * The confirm mismatch is tested first among the errors. A wrong old password whose confirm
	 * matches shows AccessControl.16, while a confirm mismatch shows AccessControl.0 even if the
	 * old password is also wrong.
	 */
	public void changePassword(String oldpassword, String password, String confirm){
		if(this.isPasswordCorrect(oldpassword) && password.equals(confirm)){
			this.levelPasswords.set(this.currentLevel, encrypt(password));
			if(currentLevel==AccessControl.Installer){
				Workspace.workspace.passwordInstaller = encrypt(password);
			}else if(currentLevel==AccessControl.BAdministrator){
				Workspace.workspace.passwordBuildAdmin = encrypt(password);
			}else if(currentLevel==AccessControl.Viewer){
				Workspace.workspace.passwordView = encrypt(password);
			}
			// Persists the new encrypted password to the workspace immediately.
			Workspace.workspace.save(false);
		}else if(!password.equals(confirm)){
			JOptionPane.showMessageDialog(null, Messages.getString("AccessControl.0"), Messages.getString("AccessControl.15"), JOptionPane.ERROR_MESSAGE);
		}else{
			JOptionPane.showMessageDialog(null, Messages.getString("AccessControl.16"), Messages.getString("AccessControl.17"), JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
	/**
	 * Stores the value with no encryption and no range check on level.
	 */
	public void initPassword(int level, String password){
		this.levelPasswords.set(level, password);
	}
	
	/**
	 * Installer may do all seven actions. BAdministrator may reset, sync, save and do SDO node
	 * writes. Viewer may only sync. An unknown action or level yields false.
	 */
	public boolean isUserActionAllowed(int action){
		boolean retv = false;
		switch(action){
			case AccessControl.ALLOW_RESET:
				if(currentLevel==AccessControl.Installer){
					retv = true;
				}else if(currentLevel==AccessControl.BAdministrator){
					retv = true;
				}else if(currentLevel==AccessControl.Viewer){
					retv = false;
				}
				break;
			case AccessControl.ALLOW_SYNC:
				if(currentLevel==AccessControl.Installer){
					retv = true;
				}else if(currentLevel==AccessControl.BAdministrator){
					retv = true;
				}else if(currentLevel==AccessControl.Viewer){
					retv = true;
				}
				break;
			case AccessControl.ALLOW_EDIT:
				if(currentLevel==AccessControl.Installer){
					retv = true;
				}else if(currentLevel==AccessControl.BAdministrator){
					retv = false;
				}else if(currentLevel==AccessControl.Viewer){
					retv = false;
				}
				break;
			case AccessControl.ALLOW_SAVE:
				if(currentLevel==AccessControl.Installer){
					retv = true;
				}else if(currentLevel==AccessControl.BAdministrator){
					retv = true;
				}else if(currentLevel==AccessControl.Viewer){
					retv = false;
				}
				break;
			case AccessControl.ALLOW_SDONODEWRITE:
				if(currentLevel==AccessControl.Installer){
					retv = true;
				}else if(currentLevel==AccessControl.BAdministrator){
					retv = true;
				}else if(currentLevel==AccessControl.Viewer){
					retv = false;
				}
				break;
			case AccessControl.ALLOW_SPMINMAXCHANGE:
				if(currentLevel==AccessControl.Installer){
					retv = true;
				}else if(currentLevel==AccessControl.BAdministrator){
					retv = false;
				}else if(currentLevel==AccessControl.Viewer){
					retv = false;
				}
				break;
			case AccessControl.ALLOW_PROPERTIES:
				if(currentLevel==AccessControl.Installer){
					retv = true;
				}else if(currentLevel==AccessControl.BAdministrator){
					retv = false;
				}else if(currentLevel==AccessControl.Viewer){
					retv = false;
				}
				break;
			
		}
		return retv;
	}
	
	public boolean isPasswordCorrect(String password){
		boolean retv = false;
		String usePW = encrypt(password);
		// A raw empty string stored for a level rejects every input. A stored encrypted blank
		// accepts any input. Otherwise the encrypted input must equal the stored value.
		String listPW = this.levelPasswords.get(this.currentLevel);
		if(!listPW.equals("")){
			if(listPW.equals(usePW)){
				retv = true;
			}else{
				String blankPW = encrypt("");
				if(listPW.equals(blankPW)){
					retv = true;
				}
			} 
		}
		return retv;
	}
	
	/**
	 * True only when the current level is Installer and its stored password is the encrypted
	 * blank.
	 */
	public boolean isPasswordBlank(){
		boolean retv = false;
		String blankPW = encrypt("");
		String listPW = levelPasswords.get(this.currentLevel);
		if(listPW.equals(blankPW)){
			if(this.currentLevel == AccessControl.Installer){
				retv = true;
			}
		}
		return retv;
	}
	
	public static String encrypt(String plain) {
		// getBytes uses the platform default charset, so the same text can encrypt differently on
		// different platforms.
		byte[] plainTextBytes = plain.getBytes();
		Cipher cipher;
		try {
			// With the default "DESede" transformation, the same plain text gives the same output
			// each time. That is what lets encrypted strings be compared with equals.
			cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.ENCRYPT_MODE, _key);
			byte[] cipherText = cipher.doFinal(plainTextBytes);
			return new String(Base64.getEncoder().encode(cipherText));
		} catch (Exception ex) {
			// Checked crypto exceptions are rethrown unchecked, so callers see a RuntimeException.
			throw new RuntimeException(ex);
		}
	}

	public static String decrypt(String encrypted) {
		byte[] cipherText;
		try {
			// Input that is not valid Base64, or that does not decrypt cleanly, ends as a
			// RuntimeException.
			cipherText = Base64.getDecoder().decode(encrypted.getBytes());
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.DECRYPT_MODE, _key);
			byte[] plainText = cipher.doFinal(cipherText);
			return new String(plainText);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}	
}
