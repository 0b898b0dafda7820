/*
 * A SQL editor text area in which Ctrl+Enter, or the executeQuery and explainQuery calls, runs the
 * selected text, or the caret's line when nothing is selected. RunSql asks the user for each
 * bracketed parameter, splits the text on ';' and runs the statements one after another through
 * SQLCommand. Consecutive data-changing statements are batched, and each run is logged to the
 * parent frame. The area also keeps its own undo history, builds a right-click menu from the
 * keystrokes stored in kbs, and keeps search state in a single highlighter that processSearch,
 * next, prev and hAll all read and replace.
 */
package garvoro.ui.sqlarea;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.sqlarea.action.ActionFactorySqlJTextArea;
import garvoro.ui.sqlarea.action.AppendSlAllCText;
import garvoro.ui.sqlarea.action.NextAction;
import garvoro.ui.sqlarea.action.SearchFocusAction;
import garvoro.utils.StringUtil;
import garvoro.utils.Util;

public class SqlJTextArea extends JTextArea implements ISqlJTextArea {
	/**
	 * Supplies settings, the current connection, logging and error handling to every action in
	 * this class, including RunSql.
	 */
	private MainJFrame parentFrame;
	/**
	 * Keystroke properties from the parent frame; each insert binding is looked up in it by key,
	 * such as "insTbNm" or "inSlCl".
	 */
	private Properties mnem = null;
	private ActionFactorySqlJTextArea actionFactory;
	private RunSql aRunSql;
	private UndoManager undoMan;
	/**
	 * Keystrokes of the insert actions, filled by addActionsFromPopup; showPopUpMenu walks them in
	 * this order to build the Insert submenu.
	 */
	private List<KeyStroke> kbs = null;
	/**
	 * Holds the search marks; next and prev treat exactly one highlight as the current match and
	 * any other count as no current match.
	 */
	private Highlighter highlighter = null; 
	private Highlighter.HighlightPainter painter = null;

	public SqlJTextArea(String sqlQuery, MainJFrame parentFrame) {
		super(sqlQuery);
		this.parentFrame = parentFrame;
		this.actionFactory = ActionFactorySqlJTextArea.getInstance();
		this.setFont(new Font("SansSerif", Font.PLAIN, parentFrame.getApplicationSettings().getAreaFontSize()));
		mnem = parentFrame.getKBSProperties();
		// The new keymap has the area's current keymap as its parent, so keys without a binding
		// here still fall back to the normal editing bindings.
		Keymap myKeyMap = JTextComponent.addKeymap("AreaKeyMap", this.getKeymap());
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK);
		aRunSql = new RunSql();
		myKeyMap.addActionForKeyStroke(keyStroke, aRunSql);
		// Reads mnem, so it must run after mnem is assigned above.
		addActionsFromPopup(myKeyMap);
		this.setKeymap(myKeyMap);
		this.setEditable(true);
		this.setLineWrap(true);
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Only the right mouse button (button 3) opens the menu; other presses keep the
				// default caret handling.
				if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
					showPopUpMenu(e.getX(), e.getY());
				}
			}
		});

		undoMan = new UndoManager();
		// Every undoable document edit goes into undoMan, which the Undo and Redo actions and the
		// popup's enabled state all read.
		this.getDocument().addUndoableEditListener(new UndoableEditListener() {
			@Override
			public void undoableEditHappened(UndoableEditEvent evt) {
				undoMan.addEdit(evt.getEdit());
			}
		});
		this.getActionMap().put("Undo", new AbstractAction("Undo") {
			@Override
			public void actionPerformed(ActionEvent evt) {
				try {
					// canUndo is checked and the exception is ignored, so Ctrl+Z with an empty
					// history does nothing.
					if (undoMan.canUndo()) {
						undoMan.undo();
					}
				} catch (CannotUndoException e) {
				}
			}
		});
		this.getInputMap().put(KeyStroke.getKeyStroke("control Z"), "Undo");

		this.getActionMap().put("Redo", new AbstractAction("Redo") {
			@Override
			public void actionPerformed(ActionEvent evt) {

				try {
					if (undoMan.canRedo()) {
						undoMan.redo();
					}
				} catch (CannotRedoException e) {
				}
			}
		});
		this.getInputMap().put(KeyStroke.getKeyStroke("control Y"), "Redo");

		highlighter = new DefaultHighlighter();
		painter = new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);
		// Replaces the area's highlighter with this one, so the search methods and the component
		// paint the same set of highlights.
		this.setHighlighter(highlighter);

	}

	@Override
	public void executeQuery() {
		// Unlike RunSql.actionPerformed, this runs immediately on the calling thread and does not
		// check for a connection first.
		try {
			aRunSql.runSql(getSelectedSqlQuery());
		} catch (GarvoRoException e1) {
			parentFrame.handleException(e1);
		}
	}
	private String getSelectedSqlQuery() {
		String selectedText = this.getSelectedText();
		// With no selection, the caret's line is selected on screen and used as the query.
		if (StringUtil.isNullOrEmtpyString(selectedText)) {
			selectedText = selectLine(this);
		}
		return selectedText;
	}


	@Override
	public void explainQuery() {
		try {
			String selectedSqlQuery = getSelectedSqlQuery();
            // The EXPLAIN form is built only for non-empty text; runSql itself also returns early
            // on empty input.
            if (!StringUtil.isNullOrEmtpyString(selectedSqlQuery)) {
			    aRunSql.runSql(SQLStringUtils.getExplainSql(selectedSqlQuery));
            }
		} catch (GarvoRoException e1) {
			parentFrame.handleException(e1);
		}
	}

	/**
	 * Each child of the default root element is one line. The line's end offset includes its
	 * newline, so in "a\nbc" a caret at 1 selects offsets 0 to 2, which is "a\n".
	 */
	private String selectLine(JTextComponent component) {
		int caretpos = component.getCaretPosition();
		int lineIndex = component.getDocument().getDefaultRootElement().getElementIndex(caretpos);
		Element line = component.getDocument().getDefaultRootElement().getElement(lineIndex);

		int startOffset = line.getStartOffset();
		int endOffset = line.getEndOffset();

		component.setSelectionStart(startOffset);
		component.setSelectionEnd(endOffset);
		// Focus is requested so the new selection is visible.
		if (!this.hasFocus())
			this.requestFocus();
		return component.getSelectedText();
	}

	public void showPopUpMenu(int x, int y) {
		// Cut and Copy are enabled only when some text is selected.
		boolean sT = (this.getSelectedText() != null && this.getSelectedText().length() > 0) ? true : false;
		// Paste needs string data on the system clipboard and the area to have focus.
		boolean pasteable = (Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this)
				.isDataFlavorSupported(DataFlavor.stringFlavor) && this.hasFocus()) ? true : false;

		JPopupMenu popupMenu = new JPopupMenu();

		JMenuItem undoItem = new JMenuItem("Undo");
		undoItem.setIcon(Util.createIcon("images/undo.png"));
		undoItem.setEnabled(undoMan.canUndo());
		undoItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getActionMap().get("Undo").actionPerformed(e);
			}
		});

		JMenuItem redoItem = new JMenuItem("Redo");
		redoItem.setIcon(Util.createIcon("images/redo.png"));
		redoItem.setEnabled(undoMan.canRedo());
		redoItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getActionMap().get("Redo").actionPerformed(e);
			}
		});
		
		JMenu insertMenu = new JMenu("Insert");
		// Each stored keystroke is resolved through the current keymap, and keystrokes with no
		// action are skipped, so the menu shows only insert actions that are actually bound.
		if (kbs != null) {
			Keymap keymap = this.getKeymap();
			for (int i = 0; i < kbs.size(); i++) {
				Action act = keymap.getAction(kbs.get(i));
				if (act != null)
					insertMenu.add((new JMenuItem(act)));
			}
		}

		// insert actions are available only with an open connection
		if (parentFrame.getDbTree().getCurrentConnection() != null) {
			insertMenu.setEnabled(true);
		} else {
			insertMenu.setEnabled(false);
		}

		JMenuItem selectAll = new JMenuItem("Select all");
		selectAll.setIcon(Util.createIcon("images/selectAll.png"));
		selectAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectAll();
			}
		});

		JMenuItem cut = new JMenuItem("Cut");
		cut.setIcon(Util.createIcon("images/cut.png"));
		cut.setEnabled(sT);
		cut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cut();
			}
		});

		JMenuItem copy = new JMenuItem("Copy");
		copy.setIcon(Util.createIcon("images/copy.png"));
		copy.setEnabled(sT);
		copy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copy();
			}
		});

		JMenuItem paste = new JMenuItem("Paste");
		paste.setIcon(Util.createIcon("images/paste.png"));
		paste.setEnabled(pasteable);
		paste.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				paste();
			}
		});

		popupMenu.add(undoItem);
		popupMenu.add(redoItem);
		popupMenu.addSeparator();
		popupMenu.add(insertMenu);
		popupMenu.addSeparator();
		popupMenu.add(cut);
		popupMenu.add(copy);
		popupMenu.add(paste);
		popupMenu.addSeparator();
		popupMenu.add(selectAll);
		// x and y are relative to this area, as taken from the mouse event.
		popupMenu.show(this, x, y);
	}

	/**
	 * Rebuilds kbs from scratch and passes it, with the keymap, to each factory call, so the menu
	 * and the key bindings come from the same calls. The bracketed labels become prompts in
	 * fillParamsInSqlQuery when the inserted text is run.
	 */
	public void addActionsFromPopup(Keymap keymap) {
		kbs = new ArrayList<KeyStroke>(4);
		actionFactory.addAppendTbNameActionToMap(parentFrame, this, keymap, kbs, "[db].[tb]",
				(String) mnem.get("insTbNm"));
		actionFactory.addAppendDbNameActionToMap(this, keymap, kbs, "[db]", (String) mnem.get("insDbNm"));
		actionFactory.addAppendSlAllTextActionToMap(this, keymap, kbs, "select * from",
				(String) mnem.get("insSlAll"));

		// 1. add select query action to map
		actionFactory.addAppendSqlQrText(this, keymap, kbs, "[select query]", (String) mnem.get("insSlQr"));

		// 1.a try add second select query line..
		String kbQrc = (String) mnem.get("inSlCl");
		// The column-select binding is added only when its "inSlCl" property is set.
		if (!StringUtil.isNullOrEmtpyString(kbQrc)) {
			AppendSlAllCText myAppendText = new AppendSlAllCText(this.parentFrame, this, "[select query with columns]",
					kbQrc, null);
			KeyStroke kbQrcStroke = KeyStroke.getKeyStroke(kbQrc);
			kbs.add(kbQrcStroke);
			keymap.addActionForKeyStroke(kbQrcStroke, myAppendText);
		}
		// Ctrl+F and F3 are fixed rather than read from properties, and they are not added to kbs,
		// so they never appear in the Insert menu.
		keymap.addActionForKeyStroke(KeyStroke.getKeyStroke("ctrl F"), new SearchFocusAction(this));
		keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), new NextAction(this));
	}

	private void unselectText() {
		// Collapses the selection only when one exists, so the search highlight is not hidden
		// behind it.
		if (this.getSelectionEnd() - this.getSelectionStart() > 0) {
			this.setSelectionStart(-1);
			this.setSelectionEnd(-1);
		}
	}
	@Override
	public void processSearch(String sqlForSearch) {
		// remove selection
		unselectText();
		// Only the first case-insensitive match is highlighted. In "Select s" a search for "S"
		// marks offsets 0 to 1, and an empty term clears all marks.
		if (!StringUtil.isNullOrEmtpyString(sqlForSearch) && sqlForSearch.length() > 0) {
			highlighter.removeAllHighlights();
			int clearIndex = 0;
			int index = this.getText().toLowerCase().indexOf(sqlForSearch.toLowerCase(), clearIndex);
			if (index >= 0) {
				try {
					highlighter.addHighlight(index, index + sqlForSearch.length(), painter);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}else{
				highlighter.removeAllHighlights();
			}
		} else {
			highlighter.removeAllHighlights();
		}
	}

	@Override
	public void next(String searchedWord) {
		// With exactly one highlight, the search continues after it and moves the caret. With
		// none, or with several left by hAll, it restarts at offset 0 without moving the caret.
		if (!StringUtil.isNullOrEmtpyString(searchedWord)) {
			Highlighter.Highlight[] highlights = highlighter.getHighlights();
			if (highlights.length == 1) {
				int endOffset = highlights[0].getEndOffset();
				highlighter.removeAllHighlights();
				// Example: in "a x a x" with "x" marked at 2..3, the search from 3 finds 6, so
				// 6..7 is marked and the caret goes to 7.
				int index = this.getText().toLowerCase().indexOf(searchedWord.toLowerCase(), endOffset);
				if (index >= 0) {
					try {
						highlighter.addHighlight(index, index + searchedWord.length(), painter);
						this.setCaretPosition(index + searchedWord.length());
					} catch (BadLocationException e) {
						e.printStackTrace();
					}
				} else {
					// The old mark is already removed here, so the next call finds no highlight
					// and starts again from the top, which wraps the search around.
					parentFrame.logErr("No more matches..");
				}
			} else {
				int clearIndex = 0;
				highlighter.removeAllHighlights();
				int index = this.getText().toLowerCase().indexOf(searchedWord.toLowerCase(), clearIndex);
				if (index >= 0) {
					try {
						highlighter.addHighlight(index, index + searchedWord.length(), painter);
					} catch (BadLocationException e) {
						e.printStackTrace();
					}
				} else {
					parentFrame.logErr("No more matches..");
				}
			}
		} else {
			highlighter.removeAllHighlights();
		}

	}

	@Override
	public void prev(String searchedWord) {
		if (!StringUtil.isNullOrEmtpyString(searchedWord)) {
			Highlighter.Highlight[] highlights = highlighter.getHighlights();
			if (highlights.length == 1) {
				int startOffset = highlights[0].getStartOffset();
				highlighter.removeAllHighlights();
				// lastIndexOf from startOffset - 1 only finds matches starting before the current
				// one, which skips it. With any highlight count other than one, nothing happens,
				// and the caret is never moved.
				int index = this.getText().toLowerCase().lastIndexOf(searchedWord.toLowerCase(), startOffset - 1);
				if (index >= 0) {
					try {
						highlighter.addHighlight(index, index + searchedWord.length(), painter);
					} catch (BadLocationException e) {
						e.printStackTrace();
					}
				} else {
					parentFrame.logErr("No more matches..");
				}
			}
		} else {
			highlighter.removeAllHighlights();
		}
	}

	@Override
	public void hAll(String searchedWord) {
		if (!StringUtil.isNullOrEmtpyString(searchedWord)) {
			highlighter.removeAllHighlights();
			// Marks every non-overlapping match; the search resumes at each match's end, so "aa"
			// in "aaa" is marked once, at 0.
			int index = this.getText().toLowerCase().indexOf(searchedWord.toLowerCase());
			if (index >= 0) {
				while (index >= 0) {
					try {
						highlighter.addHighlight(index, index + searchedWord.length(), painter);
					} catch (BadLocationException e) {
						e.printStackTrace();
					}
					index = this.getText().toLowerCase().indexOf(searchedWord.toLowerCase(), index + searchedWord.length());
				}
			} else {
				parentFrame.logErr("No more matches..");
			}
		} else {
			highlighter.removeAllHighlights();
		}
	}

	@Override
	public void removeHighlights() {
		highlighter.removeAllHighlights();
		// Also clears the search field in the parent frame, so the term and the highlights stay in
		// step.
		parentFrame.clearSearchSqlField();
	}
	@Override
	public String getSelectedText2() {
		return this.getSelectedText();
	}
	@Override
	public void insertToCurrentPosition(String string) {
		if (!StringUtil.isNullOrEmtpyString(string)) {
			this.insert(string, this.getCaretPosition());
		}
	}
	@Override
	public void insertToEnd(String string) {
		if (!StringUtil.isNullOrEmtpyString(string)) {
			// The text always starts on a new line, and appendNewLine also clears any search
			// highlights.
			appendNewLine();
			this.append(string);
		}
	}

	@Override
	public MainJFrame getParentFrame() {
		return parentFrame;
	}	
	public final void resetFontSize() {
		// The font is rebuilt only when the settings size differs; the family is kept and the
		// style is always plain.
		int textAreaFontSize = this.getFont().getSize();
		int areaFontSize = parentFrame.getApplicationSettings().getAreaFontSize();
		if (textAreaFontSize != areaFontSize) {
			this.setFont(new Font(this.getFont().getFamily(), Font.PLAIN, areaFontSize));
		}
	}
	@Override
	public void appendNewLine() {
		highlighter.removeAllHighlights();
		this.append("\n");
		this.repaint();
		this.revalidate();
	}
	
	/**
	 * Bound to Ctrl+Enter; as an inner class it reuses the enclosing area's frame, selectLine and
	 * cursor.
	 */
	public class RunSql extends TextAction {

		public RunSql() {
			super("runsql");
		}

		public void runSql(final String currentSqlQuery) throws GarvoRoException {
			if (StringUtil.isNullOrEmtpyString(currentSqlQuery)) 
				return;

			// A null result means the user cancelled or left a parameter empty, so nothing is run
			// and the cursor is never changed.
			final String paramsFilledSqlQuery = fillParamsInSqlQuery(currentSqlQuery);
			if (paramsFilledSqlQuery == null) {
				return;
			}
			// The wait cursor is reset in the finally block, even when a statement throws.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				String trimmedQuery = SQLStringUtils.trimSqlFromSpaces(paramsFilledSqlQuery);
				List <String> sqlCommands = getSqlCommands(trimmedQuery);
				boolean needRefreshPanel = false;
				
				// A lone statement is always treated as the last one, so a passive row statement
				// is shown in the tab panel rather than just run.
				if(sqlCommands.size() == 1){
					String sqlCommand = sqlCommands.get(0);
					if(SQLStringUtils.isActiveSql(sqlCommand))
						needRefreshPanel = true;
					executeSimpleSql(sqlCommand, true);
				}else{
					// Consecutive active statements collect into one batch, and any other
					// statement first flushes the pending batch, so the order of execution follows
					// the text. For "insert a; insert b; select c" the two inserts run as one
					// batch, then the select runs as the last statement.
					List <String> actvCmds = new ArrayList<>();
					String lastActvSql = null; 
					for(int i = 0; i < sqlCommands.size(); i++){
						String sqlCommand = sqlCommands.get(i);
						if(SQLStringUtils.isActiveSql(sqlCommand)){
							actvCmds.add(sqlCommand);
							needRefreshPanel = true;
						}else{
							if(actvCmds.size() > 0)
								executeBatchSql(actvCmds);
							
							actvCmds = new ArrayList<>();
							executeSimpleSql(sqlCommand, i == sqlCommands.size() - 1);
						}
					}
					// Flushes active statements that end the script, since no following statement
					// triggered the flush.
					if(actvCmds != null && actvCmds.size() > 0)
						executeBatchSql(actvCmds);
				}
				// REFRESH....
				if (needRefreshPanel && parentFrame.getApplicationSettings().hasAutomaticRefresh()) {
					parentFrame.refreshTabDataPane();
				}
			} catch (GarvoRoException e1) {
				throw e1;
			} finally {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		private void executeBatchSql(List<String> sqlCommands) throws GarvoRoException {
			// All statements in the list share one command and one executeBatch call, and the
			// command is logged once.
			SQLCommand command = new SQLCommand (sqlCommands, parentFrame.getCurrentConnection());
			command.executeBatch();
			command.close();
			parentFrame.logUserSql(command);
			parentFrame.logGuiSql(command);			
		}

		public final void executeSimpleSql(String sqlQuery, boolean actAsLast) throws GarvoRoException{
			SQLCommand command = new SQLCommand(sqlQuery, parentFrame.getCurrentConnection());
			
			// The checks run in this order and the first match wins, so a statement is classified
			// as a row change before the other categories are tried.
			if (SQLStringUtils.isActiveActionOnRow(sqlQuery)) {
				command.executeUpdate();
				command.close();
                parentFrame.logUserSql(command);
                parentFrame.logGuiSql(command);
			} else if (SQLStringUtils.isPasiveActinOnRow(sqlQuery)) {
				// Only the last statement's result is displayed: the tab panel gets the connection
				// and SQL text and runs it itself, while an earlier passive statement is executed
				// and its result discarded.
				if(actAsLast){
					parentFrame.getTabPanel().refreshSqlPanel(parentFrame.getCurrentConnection(),
							command.getSqlString());					
				}else{
					command.execute();
					command.close();
	                parentFrame.logUserSql(command);
                    parentFrame.logGuiSql(command);				
				}	
			} else if (SQLStringUtils.isActiveActionOnTable(sqlQuery)) {
				// Any answer but Yes, a closed dialog too, aborts. The thrown exception stops runSql, so
				// any commands after this one are not executed.
				if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(null, "Do you really want to proceed?", "Danger!",
						JOptionPane.YES_NO_OPTION)) {
					throw new GarvoRoException("User abort.");
				}else{
					command.execute();
					command.close();	
					parentFrame.logUserSql(command);
                    parentFrame.logGuiSql(command);			
				}
			} else {
				command.execute();
				command.close();
				parentFrame.logUserSql(command);
				parentFrame.logGuiSql(command);
			}
		}
		
		public List<String> getSqlCommands(String sqlText){
			// Splits only when ';' occurs after the first character. StringTokenizer drops empty
			// pieces, so "select 1; select 2;" gives two trimmed commands.
			String oddelovac = getOddelovac();
			List<String> cmds = new ArrayList<>();
			if(sqlText.indexOf(oddelovac) > 0){
				StringTokenizer tokenizer = new StringTokenizer(sqlText, oddelovac);
				while (tokenizer.hasMoreTokens()) {
					cmds.add(tokenizer.nextToken().trim());
				}
			}else{
				cmds.add(sqlText);
			}
			return cmds;
		}
		
		public String getOddelovac(){
			return ";";
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Uses the component from the event, which may be another text component rather than
			// this area.
			JTextComponent target = getTextComponent(e);
			if (target == null) {
				return;
			}
			Document doc = target.getDocument();
			int yellowStart = target.getSelectionStart();
			int yellowEnd = target.getSelectionEnd();
			final String sqlString;
			try {
				// With no selection, the caret's line is used. Otherwise the selection is widened
				// to whole words at both ends.
				if ((yellowEnd - yellowStart) == 0) {
					sqlString = selectLine(target);
				} else {
					yellowStart = Utilities.getWordStart(target, yellowStart);
					// When the selection ends just after a newline, the word end is measured from
					// the newline itself, so the first word of the following line is not pulled
					// in.
					if ("\n".equals(doc.getText(yellowEnd - 1, 1))) {
						yellowEnd = Utilities.getWordEnd(target, yellowEnd - 1);
					} else {
						yellowEnd = Utilities.getWordEnd(target, yellowEnd);
					}
					sqlString = doc.getText(yellowStart, yellowEnd - yellowStart);
				}

				// Running later lets the key event finish first. The connection is checked when
				// the task runs, and any failure goes to the frame's error handler rather than
				// back to the key handler.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							if (parentFrame.getCurrentConnection() == null) {
								parentFrame.handleException("Connection does not exists.");
								return;
							}
							runSql(sqlString);
						} catch (GarvoRoException e1) {
							parentFrame.handleException(e1);
						}
					}
				});
			} catch (BadLocationException e1) {
				parentFrame.handleException(e1.toString());
			}
		}

		/**
		 * Each bracketed token, such as "[db]" or "[tb]", is shown as the prompt of an input
		 * dialog and is replaced by what the user types. For example, "select * from [db].[tb]"
		 * answered with "a" and "b" becomes "select * from a.b". Cancelling or leaving any prompt
		 * empty returns null, and runSql then stops without running anything. A ']' missing or
		 * standing before the next '[' throws a GarvoRoException.
		 */
		private String fillParamsInSqlQuery(final String sqlQuery) throws GarvoRoException {
			String queryNotReplaced = sqlQuery;
			StringBuffer buf = new StringBuffer();
			while (queryNotReplaced.indexOf('[') != -1) {
				int openIndex = queryNotReplaced.indexOf('[');
				int closeIndex = queryNotReplaced.indexOf(']');
				// Only the first '[' and the first ']' are compared, so "a] [b]" fails here even
				// though "[b]" is well formed.
				if (closeIndex == -1 || closeIndex < openIndex) {
					throw new GarvoRoException("Parameter syntax error.");
				}
				String paramName = queryNotReplaced.substring(openIndex, closeIndex + 1);
				String paramValue = JOptionPane.showInputDialog(parentFrame, paramName, "Fill parameter",
						JOptionPane.QUESTION_MESSAGE);
				if (paramValue == null || "".equals(paramValue)) {
					return null;
				}
				// The text before the bracket and the typed value go into buf, and only the
				// remainder after ']' is scanned again, so a '[' inside a typed value is never
				// prompted for.
				buf.append(queryNotReplaced.substring(0, openIndex));
				queryNotReplaced = queryNotReplaced.substring(closeIndex + 1);
				buf.append(paramValue);
			}
			// Appends whatever follows the last parameter, such as a trailing " where x = 1".
			if (queryNotReplaced.length() > 0) {
				buf.append(queryNotReplaced);
			}

			return buf.toString();
		}
	}
}
