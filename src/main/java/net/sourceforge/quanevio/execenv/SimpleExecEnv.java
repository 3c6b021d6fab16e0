package net.sourceforge.quanevio.execenv;

import net.sourceforge.quanevio.api.AgentSystem;
import net.sourceforge.quanevio.api.AgentSystemEvolution;
import net.sourceforge.quanevio.api.Initializer;
import net.sourceforge.quanevio.util.QuaneVioException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple execution environment object. This class executes all possible
 * systems created by an initializer one after the other.
 * 
 * Remote interactions are supported via an "QuaneVioRemoteControl"
 * remote object.
 *
 */
public class SimpleExecEnv
{
	private static final Log log = LogFactory.getLog(SimpleExecEnv.class);
	
	private final ExecEnvDelegate delegate;

	/**
	 * Constructs a <tt>SimpleExecEnv</tt> object with a default
	 * initializer properties file. The path of the file can be defined by
	 * the system property 'initializer.path'.
	 * If the system property is not set the default path is
	 * 'initializer.properties'.
	 *
	 * @throws QuaneVioException If creating the <tt>SimpleExecEnv</tt> object failed.
	 */
	public SimpleExecEnv() throws QuaneVioException
	{
		delegate = new ExecEnvDelegate();
	}

	/**
	 * Executes the given system. This is done by iterating over simulation
	 * steps given by the <code>step()</code> method of the
	 * <code>ExecEnvDelegate</code> class. If the system has terminated,
	 * the <code>finishEvolution()</code> method of the
	 * <code>AgentSystemEvolution</code> object initialized inside
	 * the <code>ExecEnvDelegate</code> object is called.
	 * 
	 * @param system The system to be executed.
	 */
	public void exec(AgentSystem system)
	{
		AgentSystemEvolution systemEvolution = delegate.getSystemEvolution();
		systemEvolution.startEvolution(system, null);
		while(delegate.step(system));
		systemEvolution.finishEvolution(system, null);
	}

	public void cleanup() {
		delegate.cleanup();
	}

	public static void main(String[] args)
	{
		log.info("Start.");

		SimpleExecEnv execEnv;
		try {
			execEnv = new SimpleExecEnv();
		} catch(QuaneVioException e) {
			log.fatal("Cannot create execEnv.", e);
			return;
		}

		Initializer initializer = execEnv.delegate.getInitializer();
		while(true) {
			try {
				AgentSystem system = initializer.getNextAgentSystem();
				ExecEnvContext.INSTANCE.setAgentSystem(system);
				if(system == null) {
					log.info("All possible systems were created.");
					break;
				}
				execEnv.exec(system);

			} catch(QuaneVioException e) {
				log.error("Execution failed.", e);
			}
		}
		execEnv.cleanup();
		log.info("Done.");
	}
}
