/*
 * A dialog form for creating or editing one database connection: alias, login, password, server,
 * port and comment. The one-argument constructor builds an empty form with a Save button. The
 * two-argument constructor fills the form from an existing ConnectionObject and shows an Update
 * button instead. Both actions validate through check(), build the record with getObj() and hand
 * it to the owning ConnectionsJDialog. The password is never put into that record: save() writes
 * it encoded to configs/psswds.properties, while update() passes it beside the record to
 * updateObj, with encoding done by the parent's connection table model.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import garvoro.cmd.fileutils.FileUtils;
import garvoro.cmd.sql.ConnectionAttribute;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.utils.Msg;
import garvoro.utils.StringUtil;

public class LoginJDialog extends AbstractJDialog implements FocusListener
{
	
	// Password as it was loaded into the form; compared with the field value on update.
	private char [] psswd = null;
	/**
	 * Owning connections dialog: it supplies the GUI factory for the buttons, receives inserted
	 * and updated records, and its table model encodes passwords.
	 */
	protected ConnectionsJDialog parentD = null;
	//**************** GUI ****************
	private JButton bSv , bUpd, bClr , bCls;
	
	private JTextField tAls, tSrv, tPort, tLgn, tCmmnt;
	
	private JPasswordField tPsswd;
	
	/**
	 * Attributes of the edited connection, taken in fillFieldsFromObj and copied into every record
	 * getObj builds, so an update keeps them; null for a new connection.
	 */
	private List<ConnectionAttribute> attributes;

	/**
	 * Creates new form LoginJDialog
	 */
	public LoginJDialog(ConnectionsJDialog parent)
	{
		super(parent.getParent());
		this.parentD = parent;
		psswd = null;
		createInputFields();
		createButtons(false);
		pack();
	}

	/**
	 * Used for update object.
	 * 
	 * @param object
	 * @param parent
	 */
	public LoginJDialog(ConnectionObject object , ConnectionsJDialog parent)
	{
		super(parent.getParent());
		this.parentD = parent;
		psswd = null;
		createInputFields();
		createButtons(true);
		// Must follow createInputFields, which creates the fields; it replaces the localhost and
		// 3306 defaults set there.
		this.fillFieldsFromObj(object);
		pack();
	}
	
	
	private void fillFieldsFromObj(ConnectionObject object)
	{
		tAls.setText(object.getAlias());
		tSrv.setText(object.getServer());
		tPort.setText(object.getPort());
		tLgn.setText(object.getLogin());
		tPsswd.setText(object.getPassword() == null ? null : String.valueOf(object.getPassword()));
		tCmmnt.setText(object.getComment());
		// The snapshot is taken from the field rather than the object, so update() compares the
		// field against exactly what was displayed; a null object password leaves the field empty,
		// and the snapshot is then an empty array.
		psswd = tPsswd.getPassword();
		attributes = object.getAttributes(); // for creating record
	}

	private void createInputFields()
	{
		getContentPane().setLayout(new BorderLayout());
		
		tLgn = new JTextField(8);
		// Focus listeners go only on login, password, server and port, so only these select their
		// whole text on focus.
		tLgn.addFocusListener(this);
		JLabel loginLabel = new JLabel("Login", JLabel.CENTER);
		loginLabel.setLabelFor(tLgn);
		tLgn.requestFocusInWindow();
		tAls = new JTextField();
		JLabel aliasLabel = new JLabel("Alias", JLabel.CENTER);
		aliasLabel.setLabelFor(tAls);
		tPsswd = new JPasswordField(8);
		tPsswd.setEchoChar('*');
		tPsswd.addFocusListener(this);
		JLabel passwordLabel = new JLabel("Password", JLabel.CENTER);
		passwordLabel.setLabelFor(tPsswd);
		// These defaults must match the ones restored by resetInputFields.
		tSrv = new JTextField("localhost");
		tSrv.addFocusListener(this);
		JLabel serverLabel = new JLabel("Server", JLabel.CENTER);
		serverLabel.setLabelFor(tSrv);
		tPort = new JTextField(4);
		tPort.setText("3306");
		tPort.addFocusListener(this);
		JLabel portLabel = new JLabel("Port", JLabel.CENTER);
		portLabel.setLabelFor(tPort);
		tCmmnt = new JTextField();
		JLabel commentLabel = new JLabel("Comment", JLabel.CENTER);
		commentLabel.setLabelFor(tCmmnt);

		getContentPane().setLayout(new BorderLayout());
		JPanel panel = new JPanel();
		// Six rows of label/field pairs; the add order below fixes which row each pair lands in.
		panel.setLayout(new GridLayout(6 , 2 , 5 , 10));
		panel.add(aliasLabel);
		panel.add(tAls);
		panel.add(loginLabel);
		panel.add(tLgn);
		panel.add(passwordLabel);
		panel.add(tPsswd);
		panel.add(serverLabel);
		panel.add(tSrv);
		panel.add(portLabel);
		panel.add(tPort);
		panel.add(commentLabel);
		panel.add(tCmmnt);
		getContentPane().add(panel , BorderLayout.NORTH);
		panel.setBorder(BorderFactory.createEmptyBorder(15 , 15 , 10 , 15));
	}

	private void createButtons(boolean update)
	{
		// Only the button for the chosen mode is created; the other one of bUpd and bSv stays null
		// and is never added to the panel.
		if (update)
		{
			bUpd = parentD.getParent().getGuiFactory().createButton("images/update.png", "Update", true); 
			bUpd.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					update();
				}
			});
		}
		else
		{
			bSv = parentD.getParent().getGuiFactory().createButton("images/save.png", "Save", true);
			bSv.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					save();
				}
			});
		}

		bClr = parentD.getParent().getGuiFactory().createButton("images/clear.png", "Clear", true);
		bClr.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				resetInputFields();
			}
		});

		bCls = parentD.getParent().getGuiFactory().createButton("images/quit.png", "Close", true);
		bCls.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				LoginJDialog.this.dispose();
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		if (update)
		{
			panel.add(bUpd);
		}
		else
		{
			panel.add(bSv);
		}
		panel.add(bClr);
		panel.add(bCls);
		panel.setBorder(BorderFactory.createEmptyBorder(10 , 10 , 10 , 10));
		getContentPane().add(panel , BorderLayout.SOUTH);
	}

	public ConnectionObject getObj()
	{
		// The record carries no password; save() and update() handle it separately. Text values
		// are trimmed, so a port typed as " 3306 " is stored as "3306".
		ConnectionObject object = new ConnectionObject();
		object.setAlias(tAls.getText().trim());
		object.setServer(tSrv.getText().trim());
		object.setPort(tPort.getText().trim());
		object.setLogin(tLgn.getText().trim());
		object.setComment(tCmmnt.getText().trim());
		object.setAttributes(attributes);
		return object;
	}

	// Checks for mandatory fields is filled.
	private void check() throws GarvoRoException
	{
		// Checked in the order alias, login, server; the first empty one gets focus and its name
		// goes into the message, and later fields are not checked. Port, password and comment may
		// be empty.
		if (StringUtil.isNullOrEmtpyString(tAls.getText()))
		{
			tAls.requestFocusInWindow();
			throw new GarvoRoException(
					Msg.getMessage("Fill mandatory field: #.", "Alias"));
		}
		if (StringUtil.isNullOrEmtpyString(tLgn.getText()))
		{
			tLgn.requestFocusInWindow();
			throw new GarvoRoException(
					Msg.getMessage("Fill mandatory field: #.", "Login"));
		}
		if (StringUtil.isNullOrEmtpyString(tSrv.getText()))
		{
			tSrv.requestFocusInWindow();
			throw new GarvoRoException(
					Msg.getMessage("Fill mandatory field: #.", "Server"));
		}
	}

	/**
	 * Saves record into persistent source.
	 */
	public void save()
	{
		try
		{
			check();
			ConnectionObject obj = getObj();
			// The password is stored first: if that throws GarvoRoException, the record is not
			// inserted and the dialog stays open with the message.
			savePsswd(obj.getPsswdPropKey());
			// Saves usual record without password.
			parentD.insertObj(obj);
			dispose();
		}
		catch (GarvoRoException e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	/**
	 * Saves password in properties file with coded value.
	 * 
	 * @param psswdPropKey - key of the password in the properties file.
	 * @throws GarvoRoException 
	 */
	private void savePsswd(String psswdPropKey) throws GarvoRoException
	{
		// An empty password field writes nothing, so no key is added for this connection.
		if (tPsswd.getPassword() != null && tPsswd.getPassword().length != 0)
		{
			Properties props = null;
			try {
				// A missing file starts a fresh property set; any other read error becomes
				// GarvoRoException and aborts the save.
				props = FileUtils.loadPopertiesFromFile("configs/psswds.properties", true);
			} catch (FileNotFoundException e) {
				props = new Properties();
			} catch (IOException e) {
				throw new GarvoRoException(e.getMessage());
			}
			// An existing value under the same key is overwritten, and the whole set is written
			// back to the file.
			props.put(psswdPropKey, String.valueOf(encodePassword(tPsswd.getPassword())));
			FileUtils.storePropertiesToFile(props, "configs/psswds.properties");
		}
	}

	/**
	 * Updates existing record.
	 */
	public void update()
	{
		try
		{
			char [] psswdEncode = null;
			check();
			ConnectionObject obj = getObj();
			// Stored vs typed password: empty then "x" encodes "x"; "abc" then empty passes null;
			// "abc" then "abd" encodes "abd"; both empty or both "abc" reach the last branch,
			// which passes the field's characters unchanged.
			if ((this.psswd == null || this.psswd.length == 0) &&
				(tPsswd.getPassword() != null && tPsswd.getPassword().length > 0))
			{
				psswdEncode = encodePassword(tPsswd.getPassword());
			}
			else if ((this.psswd != null && this.psswd.length > 0) &&
				     (tPsswd.getPassword() == null || tPsswd.getPassword().length == 0))
			{
				psswdEncode = null;
			}
			// Two passwords are not empty and are different.
			else if ((this.psswd != null && this.psswd.length > 0) && 
			         (tPsswd.getPassword() != null && tPsswd.getPassword().length > 0) && 
			          !Arrays.equals(this.psswd, tPsswd.getPassword()))
			{
				psswdEncode = encodePassword(tPsswd.getPassword());
			}
			else
			{
				// To save the same password if there was no update of the password but other data was updated.
				psswdEncode = tPsswd.getPassword();
			}
			// updateObj gets the password value chosen above separately, because getObj never puts
			// one into the record.
			parentD.updateObj(obj, psswdEncode);
			// Reached only on success, as in save(); a validation error keeps the dialog open with
			// the message.
			dispose();
		}
		catch (GarvoRoException e)
		{
			handleException(e.getMessage());
		}
	}
	
	private char [] encodePassword(char [] password) throws GarvoRoException
	{
		// Both save and update encode through this one call to the connection table model.
		return this.parentD.getConnectionsJTable().getModel().encodePsswd(password);
	}

	/**
	 * Sets default values to input fields.
	 */
	public void resetInputFields()
	{
		// Uses the same defaults as createInputFields. Attributes and the loaded password snapshot
		// are untouched, so Update after Clear still compares against the original password.
		tSrv.setText("localhost");
		tPort.setText("3306");
		tLgn.setText("");
		tPsswd.setText("");
		tAls.setText("");
		tCmmnt.setText("");
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		// The cast also works for tPsswd, since JPasswordField extends JTextField; only the fields
		// registered in createInputFields send these events.
		JTextField field = (JTextField)e.getSource();
        if (field != null)
        {
            String text = field.getText();
            // Selecting all text lets typing replace the old value; an empty field has nothing to
            // select.
            if (text.length() > 0)
            {
                field.setSelectionStart(0);
                field.setSelectionEnd(text.length());
            }
        }
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		//Do nothing.
	}
}
