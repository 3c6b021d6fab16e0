/*
 * A Swing window that drives a RemoteControl over RMI and shows the state it reports back. Each
 * button or key binding calls one RemoteControl method through Executor, which runs the call on
 * the event dispatch thread and turns the RemoteResult into an error dialog, a warning dialog or a
 * boolean. After the window is shown, the frame exports itself as an RMI StateChangeListener and
 * registers that stub with the remote control. The remote side then calls the notify methods,
 * which post their Swing changes to the event dispatch thread. refreshState pulls the same state
 * on demand, and dispose unregisters and unexports the frame before the window closes.
 */
package net.sourceforge.quanevio.remote;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class ControlFrame
	extends JFrame
	implements StateChangeListener {

	private static final long serialVersionUID = 1L;
	
    /**
     * Every action calls this synchronously from its Swing listener, so the window does not
     * respond until a remote call returns.
     */
    private final RemoteControl remoteControl;
    /**
     * The RMI stub returned by exportObject. This stub, not the frame object, is passed to
     * registerListener and unregisterListener so the remote side can call back over the network.
     */
    private final StateChangeListener exportedListener;
    
    /**
     * Holds script names only. notifyScripts rebuilds it, and the unregister action reads its
     * selected item as a String.
     */
    private final DefaultComboBoxModel     cmbScriptsModel;
    private final JComboBox                cmbScripts;
    private final JButton                  butRegisterScript;
    private final JButton                  butUnregisterScript;
    private final JButton                  butRefresh;
    private final JButton                  butStep;
    private final JButton                  butRun;
    private final JButton                  butPause;
    private final JButton                  butTerminateJob;
    private final JTextArea                resultArea;
    private final JTextArea                queryArea;
    private final JButton                  butEval;
    private final JButton                  butCancelEval;
    /**
     * One chooser is shared by Open and Save, so both dialogs start in the directory last used,
     * initially the process working directory ("user.dir").
     */
    private final JFileChooser             fileChooser = new JFileChooser(System.getProperty("user.dir"));
    private final JButton                  butOpenScript;
    private final JButton                  butSaveScript;
    private final JButton                  butClear;
    private final JCheckBox                checkAppend;
    
    public ControlFrame(RemoteControl remoteControl)
    	throws RemoteException {
        
        this.remoteControl = remoteControl;

        cmbScriptsModel      = new DefaultComboBoxModel();
        cmbScripts           = new JComboBox(cmbScriptsModel);
        butRegisterScript    = new JButton("Register Script");
        butUnregisterScript  = new JButton("Unregister Script");
        butStep              = new JButton("Step");
        butRun               = new JButton("Run");
        butPause             = new JButton("Pause");
        butTerminateJob      = new JButton("Terminate Job");
        queryArea            = new JTextArea(20, 80);
        // One monospaced font is shared by the query and result areas.
        Font font = new Font("Courier New", Font.PLAIN, 14);
        queryArea.setFont(font);
        butEval              = new JButton("Evaluate");
        butCancelEval        = new JButton("Abort Evaluation");
        checkAppend          = new JCheckBox("Append");
        butOpenScript        = new JButton("Open Script");
        butSaveScript        = new JButton("Save Script");
        resultArea           = new JTextArea(20, 80);
        resultArea.setFont(font);
        // Read-only for the user. Only notifyEvaluationResult and the Clear button change its
        // text.
        resultArea.setEditable(false);
        butClear             = new JButton("Clear");
        butRefresh           = new JButton("Refresh Controls");
        
        // bind events:

        configureScriptControls();
        configureRunControls();
        configureEval();
        configureOpenSave();
        configureClear();
        configureRefresh();

        JPanel controlPanel = createControlPanel();

        // DISPOSE_ON_CLOSE makes closing the window call the overridden dispose(), so the listener
        // cleanup runs on a normal close.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(controlPanel, BorderLayout.CENTER);

        setResizable(true);
        // pack sizes the frame from the preferred sizes, mainly the two 20-row by 80-column text
        // areas.
        pack();
        setTitle("Control Frame");
        setVisible(true);
        
        // Port 0 lets RMI choose the port. A failure here throws RemoteException out of the
        // constructor, after the window is already visible.
        exportedListener = (StateChangeListener)UnicastRemoteObject.exportObject(this, 0);
        
        // Registration is queued on the event dispatch thread, so any dialog it shows is raised
        // there and exportedListener is already assigned when it runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
				try {
					// The remote boolean says whether the listener was accepted. false gets a
					// plain message, while a transport failure gets the stack-trace dialog.
					boolean registered =
						remoteControl.registerListener(
								ControlFrame.this.exportedListener).getResult();
					
			        if (!registered)
			            showMessage("Failed to register the frame as StateChangeListener.");
				}
				catch (RemoteException e) {
					showErrorMessage("Failed to register the frame as StateChangeListener.", e);
				}
            }
        });
    }
    
    @Override
    public void dispose() {
    	// Executor reports an ERROR result or a RemoteException as a dialog instead of throwing,
    	// so super.dispose() below still runs.
    	new Executor("Failed to unregister the frame as StateChangeListener.") {
			@Override
			protected RemoteResult<Boolean> execute() throws RemoteException {
				try {
					return remoteControl.unregisterListener(exportedListener);
				} finally {
					// Runs in finally, so the frame stops taking callbacks even if unregistering
					// throws. The true flag unexports even while calls are in progress.
					UnicastRemoteObject.unexportObject(ControlFrame.this, true);
				}
			}
		}.run();
    	
    	super.dispose();
    }

    private void configureScriptControls() {

        butRegisterScript.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // The trimmed text is what gets registered. Empty or whitespace-only text does
                // nothing and asks for no name.
                final String scriptText = queryArea.getText().trim();
                if (scriptText.length() > 0) {
                    // null means the user cancelled the name dialog, and nothing is sent. An empty
                    // name is not caught here.
                    final String scriptName = readInput("Script name");
                    if (scriptName == null)
                        return;
                    new Executor("Script registration failed.") {
                        @Override
                        protected RemoteResult<Boolean> execute()
                            throws RemoteException {
                            
                            // The combo box is not updated here. The list changes only when
                            // notifyScripts arrives.
                            return remoteControl.registerScript(scriptName, scriptText);
                        }
                    }.run();
                }
            }
        });

        butUnregisterScript.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // null when the combo box is empty, in which case the button does nothing.
                final String scriptName = (String)cmbScripts.getSelectedItem();
                if (scriptName != null) {
                    new Executor("Script unregistration failed.") {
                        @Override
                        protected RemoteResult<Boolean> execute()
                            throws RemoteException {
                            
                            return remoteControl.unregisterScript(scriptName);
                        }
                    }.run();
                }
            }
        });
    }
    
    private void configureRunControls() {
        butStep.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // All four run buttons are disabled before the call to block repeated clicks. Only
                // notifyPaused enables them again, whether from a callback, the Refresh button or
                // Executor's RemoteException path.
                disableRunControls();
                new Executor("Step failed.") {
                    @Override
                    protected RemoteResult<Boolean> execute()
                        throws RemoteException {
                        
                        return remoteControl.step();
                    }
                }.run();
            }
        });
        
        butRun.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                disableRunControls();
                new Executor("Run failed.") {
                    @Override
                    protected RemoteResult<Boolean> execute()
                        throws RemoteException {
                        
                        return remoteControl.run();
                    }
                }.run();
            }
        });
        
        butPause.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                disableRunControls();
                new Executor("Pause failed.") {
                    @Override
                    protected RemoteResult<Boolean> execute()
                        throws RemoteException {
                        
                        return remoteControl.pause();
                    }
                }.run();
            }
        });
        
        butTerminateJob.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                disableRunControls();
                new Executor("Terminate Job failed.") {
                    @Override
                    protected RemoteResult<Boolean> execute()
                        throws RemoteException {
                        
                        return remoteControl.terminateJob();
                    }
                }.run();
            }
        });
    }
    
    /**
     * There is no matching enable method. notifyPaused sets each button from the paused flag
     * instead.
     */
    private void disableRunControls() {
        butStep.setEnabled(false);
        butRun.setEnabled(false);
        butPause.setEnabled(false);
        butTerminateJob.setEnabled(false);
    }
    
    private void configureEval() {
        // Ctrl+Enter in the query area is bound to the same action as the Evaluate button.
        // getInputMap() with no argument covers only the time the area has focus.
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK);
        queryArea.getInputMap().put(key, "EVALUATE");
        
        // setAction below also makes the action's name the button label.
        Action evalAction = new AbstractAction("Evaluate") {
        	private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent ev) {
                // Whitespace-only input is ignored. The untrimmed text is sent, unlike script
                // registration, which sends trimmed text.
                if (queryArea.getText().trim().length() == 0)
                    return;
                
                new Executor("Cannot start script evaluation.") {
                    @Override
                    protected RemoteResult<Boolean> execute()
                        throws RemoteException {
                        
                        // Runs on the event dispatch thread inside Executor.run, so it reads the
                        // area's current text.
                        return remoteControl.startEvaluation(queryArea.getText());
                    }
                }.run();
            }
        };
        queryArea.getActionMap().put("EVALUATE", evalAction);
        butEval.setAction(evalAction);

        butCancelEval.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                new Executor("Abort evaluation failed.") {
                    @Override
                    protected RemoteResult<Boolean> execute()
                        throws RemoteException {
                        
                        return remoteControl.cancelEvaluation();
                    }
                }.run();
            }
        });
    }
    
    private void configureOpenSave() {
        butOpenScript.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // Any result other than approve, such as cancel or a dialog error, leaves the
                // query area untouched.
                if (fileChooser.showOpenDialog(ControlFrame.this) == JFileChooser.APPROVE_OPTION) {
                    String filePath = fileChooser.getSelectedFile().getPath();
                    // try-with-resources closes the reader whether reading succeeds or fails.
                    try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
                        StringBuilder sb = new StringBuilder();
                        while (true) {
                            String line = reader.readLine();
                            if (line == null)
                                break;
                            // readLine drops line terminators and '\n' is appended after each
                            // line. For example, a file "a\r\nb" becomes "a\nb\n", with a trailing
                            // newline added.
                            sb.append(line).append('\n');
                        }
                        // The text is set only after the whole file is read, so a failure part-way
                        // leaves the old query text in place.
                        queryArea.setText(sb.toString());
                    }
                    catch (Exception exc) {
                        // Catches every Exception, including a missing file, and shows the message
                        // followed by the stack trace.
                        showErrorMessage("Failed to read script from " + filePath, exc);
                    }
                }
            }
        });
        
        butSaveScript.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // Only trimmed, non-empty text is saved. With nothing to save, no dialog appears.
                String scriptText = queryArea.getText().trim();
                if (scriptText.length() > 0) {
                    if (fileChooser.showSaveDialog(ControlFrame.this) == JFileChooser.APPROVE_OPTION) {
                        String filePath = fileChooser.getSelectedFile().getPath();
                        // FileWriter overwrites an existing file without asking and uses the
                        // platform default charset.
                        try (FileWriter writer = new FileWriter(filePath)) {
                            writer.write(scriptText);
                        }
                        catch (Exception exc) {
                            showErrorMessage("Failed to write script to " + filePath, exc);
                        }
                    }
                }
            }
        });
    }
    
    private void configureClear() {
        butClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                resultArea.setText("");
            }
        });
    }
    
    private void configureRefresh() {
        butRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                refreshState();
            }
        });
    }
    
    /**
     * The script and run controls go at the top, and the split pane with the query and result
     * areas fills the rest.
     */
    private JPanel createControlPanel() {
        // create panels:
        
        JPanel controlPanel = new JPanel(new BorderLayout());
        
        JPanel upperPanel = createUpperPanel();
        controlPanel.add(upperPanel, BorderLayout.NORTH);

        JSplitPane mainPanel = createMainPanel();
        controlPanel.add(mainPanel, BorderLayout.CENTER);
        
        return controlPanel;
    }
    
    private JPanel createUpperPanel() {
        // top panel containing scripts controls and run controls:
        JPanel upperPanel = new JPanel(new BorderLayout());
        
        // Grid: the combo box at (0,0) takes all spare width through weightx 1.0. Unregister sits
        // at (1,0) and Register at (1,1).
        GridBagLayout gbLayout = new GridBagLayout();
        // panel for scripts controls:
        JPanel scriptRegistrationPanel = new JPanel(gbLayout);
        GridBagConstraints gbc = new GridBagConstraints();
        
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        
        // setConstraints stores a copy of gbc, so the same object can be changed and reused for
        // the next component.
        gbLayout.setConstraints(cmbScripts, gbc);
        scriptRegistrationPanel.add(cmbScripts);

        // The extra 25-pixel right inset, which also carries over to Register, separates this
        // column from the run buttons.
        gbc.insets = new Insets(5, 5, 5, 25);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.0;
        
        gbLayout.setConstraints(butUnregisterScript, gbc);
        scriptRegistrationPanel.add(butUnregisterScript);
        
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.0;
        
        gbLayout.setConstraints(butRegisterScript, gbc);
        scriptRegistrationPanel.add(butRegisterScript);
        
        upperPanel.add(scriptRegistrationPanel, BorderLayout.CENTER);
        
        // top right panel containing run controls:
        
        JPanel runPanel = new JPanel();
        
        // The panel's default FlowLayout puts the four run buttons in one row, placed east of the
        // script controls.
        runPanel.add(butStep);
        runPanel.add(butRun);
        runPanel.add(butPause);
        runPanel.add(butTerminateJob);
        
        upperPanel.add(runPanel, BorderLayout.EAST);
        
        return upperPanel;
    }
    
    private JSplitPane createMainPanel() {
        JPanel queryPanel  = new JPanel(new BorderLayout());
        JPanel resultPanel = new JPanel(new BorderLayout());
        // The vertical split puts the query editor above and the results below.
        JSplitPane mainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, queryPanel, resultPanel);
        
        // console controls:
        JScrollPane queryScrollPane  = new JScrollPane(queryArea);
        queryPanel.add(queryScrollPane, BorderLayout.CENTER);
        
        // console query controls:
        JPanel queryControlPanel = new JPanel();
        // This FlowLayout wrapper keeps the button column at its preferred size instead of letting
        // BorderLayout.EAST stretch it to the full panel height.
        queryPanel.add(queryControlPanel, BorderLayout.EAST);
        
        GridBagLayout gbLayoutQuery = new GridBagLayout();
        JPanel queryButPanel = new JPanel(gbLayoutQuery);
        GridBagConstraints gbc = new GridBagConstraints();
        Insets normalInsets = new Insets(5, 5, 5, 5);
        // The 25-pixel top inset separates Open/Save from the Evaluate/Abort pair above them.
        Insets spaceInsets  = new Insets(25, 5, 5, 5);
        
        gbc.insets = normalInsets;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        
        gbc.gridy = 0;
        gbLayoutQuery.setConstraints(butEval, gbc);
        queryButPanel.add(butEval);
        
        gbc.gridy = 1;
        gbLayoutQuery.setConstraints(butCancelEval, gbc);
        queryButPanel.add(butCancelEval);
        
        gbc.insets = spaceInsets;
        gbc.gridy = 2;
        gbLayoutQuery.setConstraints(butOpenScript, gbc);
        queryButPanel.add(butOpenScript);
        
        // Normal insets are restored so Save sits directly under Open.
        gbc.insets = normalInsets;
        gbc.gridy = 3;
        gbLayoutQuery.setConstraints(butSaveScript, gbc);
        queryButPanel.add(butSaveScript);
        
        queryControlPanel.add(queryButPanel);
        
        // result console and controls:
        JScrollPane resultScrollPane = new JScrollPane(resultArea);
        resultPanel.add(resultScrollPane, BorderLayout.CENTER);
        
        GridBagLayout gbLayoutResult = new GridBagLayout();
        JPanel clearButPanel = new JPanel(gbLayoutResult);
        
        // gbc still holds the query panel's last settings, so insets, gridx and fill are reset.
        // anchor and weighty are still at their defaults until set below.
        gbc.insets = normalInsets;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        
        gbc.gridy = 0;
        gbLayoutResult.setConstraints(butClear, gbc);
        clearButPanel.add(butClear);
        
        gbc.insets = spaceInsets;
        gbc.gridy = 1;
        gbLayoutResult.setConstraints(checkAppend, gbc);
        clearButPanel.add(checkAppend);
        
        // Refresh keeps the 25-pixel top inset from the Append box. weighty 1.0 gives its cell all
        // spare height, and the SOUTH anchor pins it to the bottom of the column.
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.weighty = 1.0;
        gbLayoutResult.setConstraints(butRefresh, gbc);
        clearButPanel.add(butRefresh);
        
        resultPanel.add(clearButPanel, BorderLayout.EAST);
        
        return mainPanel;
    }
    
    /**
     * Reads the paused flag, the script list and the evaluating flag in that order, and applies
     * each through the same notify methods the callbacks use. A RemoteException stops the
     * remaining reads; for example, if getRegisteredScripts fails, the paused state is already
     * applied and the evaluating state is not.
     */
    public void refreshState() {
    	
    	try {
            boolean paused = remoteControl.isPaused().getResult();
            notifyPaused(paused);
            
        	Collection<Script> scripts = remoteControl.getRegisteredScripts().getResult();
            notifyScripts(scripts);
            
            boolean evaluating = remoteControl.isEvaluating().getResult();
            notifyEvaluating(evaluating);
    	}
    	catch (RemoteException e) {
            showErrorMessage("Cannot refresh state.", e);
    	}
    }
    
	/* (non-Javadoc)
	 * @see net.sourceforge.quanevio.remote.StateChangeListener#notifyEvaluating(boolean)
	 */
	public void notifyEvaluating(final boolean evaluating) {
        // RMI runs callbacks on its own threads, so the Swing changes are posted to the event
        // dispatch thread. Evaluate is enabled exactly when nothing is evaluating, and Abort is
        // the reverse.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                butEval.setEnabled(!evaluating);
                butCancelEval.setEnabled(evaluating);
            }
        });
    }

	/* (non-Javadoc)
	 * @see net.sourceforge.quanevio.remote.StateChangeListener#notifyEvaluationResult(java.lang.String)
	 */
	public void notifyEvaluationResult(final String result) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The Append box is read when the update runs. Results are appended with no
                // separator.
                if (checkAppend.isSelected()) {
                    resultArea.append(result);
                }
                else {
                    resultArea.setText(result);
                }
            }
        });
    }

	/* (non-Javadoc)
	 * @see net.sourceforge.quanevio.remote.StateChangeListener#notifyPaused(boolean)
	 */
	public void notifyPaused(final boolean paused) {
        // When paused, Step and Run are enabled and Pause and Terminate Job are disabled. When
        // running, it is the reverse, so a job can be terminated only while it runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                butStep.setEnabled(paused);
                butRun.setEnabled(paused);
                butPause.setEnabled(!paused);
                butTerminateJob.setEnabled(!paused);
            }
        });
    }

	/* (non-Javadoc)
	 * @see net.sourceforge.quanevio.remote.StateChangeListener#notifyScripts(java.util.Collection)
	 */
	public void notifyScripts(final Collection<Script> scripts) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The model is cleared and refilled from script names in the collection's order,
                // so the previous selection is not kept.
                cmbScriptsModel.removeAllElements();
                for (Script script : scripts) {
                    cmbScriptsModel.addElement(script.getName());
                }
            }
        });
    }
    
    private String readInput(String message) {
        return JOptionPane.showInputDialog(this, message);
    }

    private void showMessage(String message) {
        JOptionPane.showMessageDialog(this, message);
    }

    private void showErrorMessage(String message) {
        JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    private void showWarningMessage(String message) {
        JOptionPane.showMessageDialog(this, message, "Warning", JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Builds one text from the message and the stack trace and shows it in a plain message dialog,
     * not an error-typed one.
     */
    private void showErrorMessage(String message, Throwable t) {
        StringWriter sWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(sWriter);
        printWriter.println(message);
        t.printStackTrace(printWriter);
        JOptionPane.showMessageDialog(this, sWriter.toString());
    }
    
    /**
     * Wraps one remote call. run() calls execute() on the current thread and maps the outcome.
     * ERROR shows errorMsg plus the server message and returns false. OK or WARNING returns the
     * boolean result, and WARNING also shows the message. Each caller in this class ignores the
     * returned flag.
     */
    private abstract class Executor {

        private final String errorMsg;
        
        protected abstract RemoteResult<Boolean> execute()
            throws RemoteException;
        
        public Executor(String errorMsg) {
            this.errorMsg  = errorMsg;
        }
        
        public boolean run() {
            boolean ok = false;
            try {
                RemoteResult<Boolean> result = execute();
                RemoteResult.ResultType type = result.getType();
                if (type == RemoteResult.ResultType.ERROR) {
                    showErrorMessage(errorMsg + "\n" + result.getMessage());
                }
                else {
                    // For OK or WARNING, the remote boolean becomes the return value.
                    ok = result.getResult();
                    if (type == RemoteResult.ResultType.WARNING) {
                        showWarningMessage(result.getMessage());
                    }
                }
            }
            catch (RemoteException e) {
                showErrorMessage(errorMsg, e);
                // Re-reads the remote state after a transport failure so that run buttons disabled
                // before the call can be enabled again. If the connection is still down, this
                // shows a second error dialog.
                refreshState();
            }
            return ok;
        }
    }
    
}
