/*
 * Builds the simulation core from an initializer properties file and runs single simulation steps.
 * The constructor sets the static run limits on AbstractSystemEvolution, creates the evolution and
 * initializer by reflection, and, if a port is configured, exposes a remote control through an RMI
 * registry. step drives one startStep, evolveAgents, finishStep cycle, honours pause and cancel
 * requests, and reports whether to continue. cleanup unbinds the registry afterwards.
 */
package net.sourceforge.quanevio.execenv;

import java.lang.reflect.Constructor;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import net.sourceforge.quanevio.api.AbstractSystemEvolution;
import net.sourceforge.quanevio.api.AgentSystem;
import net.sourceforge.quanevio.api.AgentSystemEvolution;
import net.sourceforge.quanevio.api.Initializer;
import net.sourceforge.quanevio.remote.CoreControl;
import net.sourceforge.quanevio.remote.DefaultExecutionControl;
import net.sourceforge.quanevio.remote.ExecutionControl;
import net.sourceforge.quanevio.remote.GroovySpy;
import net.sourceforge.quanevio.remote.RemoteControl;
import net.sourceforge.quanevio.util.QuaneVioException;
import net.sourceforge.quanevio.util.ExtendedProperties;
import net.sourceforge.quanevio.util.LogContext;
import net.sourceforge.quanevio.util.MultivaluedProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Delegate class for execution environment objects.
 *
 */
public class ExecEnvDelegate
{
	private static final Log log = LogFactory.getLog(ExecEnvDelegate.class);

	private final AgentSystemEvolution systemEvolution;
	private final Initializer initializer;

	private final ExtendedProperties<String, String> extProps;

	private final CoreControl coreControl;
	private Registry registry = null;
	private RemoteControl remoteControl = null;

	/**
	 * Constructs an `ExecEnvDelegate` object with a default
	 * initializer properties file. The path of the file can be defined by
	 * the system property 'initializer.path'.
	 * If the system property is not set the default path is
	 * 'initializer.properties'.
	 *
	 * @throws QuaneVioException Constructing the `ExecEnvDelegate` object failed.
	 */
	public ExecEnvDelegate() throws QuaneVioException
	{
		this(System.getProperty("initializer.path",
				"initializer.properties"));
	}

	/**
	 * Constructs an `ExecEnvDelegate` object given the path of an initializer
	 * properties file.
	 * 
	 * @param initializerPropsPath The path for the initializer properties file
	 * @throws QuaneVioException Constructing the `ExecEnvDelegate` object failed.
	 */
	@SuppressWarnings("boxing")
	public ExecEnvDelegate(String initializerPropsPath) throws QuaneVioException
	{
		// Registered before the try, so the listener is in place even if the rest of construction
		// fails.
		ExecEnvContext.INSTANCE.registerListener(GroovySpy.INSTANCE);
		
		try {
			extProps = MultivaluedProperties.createFrom(initializerPropsPath, true);
			// Limits are set before the evolution is constructed, so its constructor's CPU-time
			// support check sees the configured CPU limit.
			AbstractSystemEvolution.setMaximumIterations(extProps.getInt("maximum.iterations", -1));
			// Seconds are scaled, e.g. 2.5 s gives 2500 ms and 0.5 s gives 500000000 ns; the
			// default -1 stays negative, which leaves the limit disabled.
			AbstractSystemEvolution.setMaximumRunMillis((int) (extProps.getDouble("maximum.run.seconds", -1) * 1000));
			AbstractSystemEvolution.setMaximumCPUNanos((long) (extProps.getDouble("maximum.cpu.seconds", -1) * 1e9));

			// Both classes need a public constructor taking ExtendedProperties, and both receive
			// this same properties object.
			String systemEvolutionClassName = extProps.getString("system.evolution.class");
			Class<?> systemEvolutionClass = Class.forName(systemEvolutionClassName);
			@SuppressWarnings("unchecked")
			Constructor<AgentSystemEvolution> evolutionCtor =
					(Constructor<AgentSystemEvolution>) systemEvolutionClass.getConstructor(ExtendedProperties.class);
			systemEvolution = evolutionCtor.newInstance(extProps);

			String initializerClassName = extProps.getString("initializer.class");
			Class<?> initializerClass = Class.forName(initializerClassName);
			@SuppressWarnings("unchecked")
			Constructor<Initializer> initializerCtor =
					(Constructor<Initializer>) initializerClass.getConstructor(ExtendedProperties.class);
			initializer = initializerCtor.newInstance(extProps);

			int remoteControlPort = extProps.getInt("remote.control.port",
					RemoteControl.DEFAULT_RMI_PORT);
			// A port of zero or below disables remote control, leaving coreControl and registry
			// null so step and cleanup skip their remote parts.
			if(remoteControlPort <= 0) {
				coreControl = null;
				log.info("Remote control disabled.");
			} else {
				ExecutionControl execControl;
				String remoteControlClassName = extProps.getString("remote.control.class", null);
				// Without a configured class the default control is used; a custom class needs a
				// public constructor taking the port as int.
				if(remoteControlClassName == null) {
					execControl = new DefaultExecutionControl(remoteControlPort);
				} else {
					Class<?> remoteControlClass = Class.forName(remoteControlClassName);
					@SuppressWarnings("unchecked")
					Constructor<ExecutionControl> remoteControlCtor =
							(Constructor<ExecutionControl>) remoteControlClass.getConstructor(int.class);
					execControl = remoteControlCtor.newInstance(remoteControlPort);
				}
				coreControl = execControl.getCoreControl();
				remoteControl = execControl.getRemoteControl();
				
				// A new registry is created in this JVM on that port, so construction fails if the
				// port cannot be used.
				registry = LocateRegistry.createRegistry(remoteControlPort);
				registry.bind(RemoteControl.RMI_BINDING_NAME, remoteControl);
				log.info(remoteControl.getClass().getName() +
						" bound to port " + remoteControlPort);
			}
		} catch(Exception e) {
			// A QuaneVioException passes through unchanged; any other failure, reflective, RMI or
			// property, is wrapped with this message.
			throw(e instanceof QuaneVioException ? ((QuaneVioException) e) :
				new QuaneVioException("Cannot create initializer.", e));
		}
	}

	public void cleanup() {
		// Runs only when remote control was set up; unbind and unexport errors are logged, not
		// thrown.
		if(registry != null) {
			try {
				registry.unbind(RemoteControl.RMI_BINDING_NAME);
				UnicastRemoteObject.unexportObject(remoteControl, true);
				UnicastRemoteObject.unexportObject(registry, true);
			} catch(Exception e) {
				log.error("Cannot unbind remote control.", e);
			}
			Runtime.getRuntime().gc();
		}
	}

	/**
	 * Executes a step of the agent-based simulation.
	 * 
	 * @param system The `AgentSystem` object running the simulation.
	 * @return `true` if the simulation will continue with more steps,
	 *         otherwise `false`
	 */
	public boolean step(AgentSystem system) {
		int tickCount = system.getTickCount();
		LogContext.setTickCount(tickCount);
		if(log.isDebugEnabled())
			log.debug("TickCount: " + tickCount + ", agentCount: " + system.getAgentCount());

		if(coreControl != null) {
			try {
				// Blocks while the run is paused; an interrupt ends the run by returning false.
				coreControl.waitNotPaused();
			} catch(InterruptedException e) {
				log.error("waitNotPaused() interrupted.", e);
				return false;
			}
		}

		systemEvolution.startStep(system);
		systemEvolution.evolveAgents(system);
		systemEvolution.finishStep(system);

		// Scripts, pause updates and cancel checks happen between steps, after finishStep; a
		// cancel request ends the run before shouldTerminate is consulted.
		if(coreControl != null) {
			coreControl.runScripts();
			coreControl.updatePause();
			if(coreControl.checkAndResetJobTermination()) {
				log.info("Job cancelled upon request.");
				return false;
			}
		}
		// On either stop path the tick count is not incremented, so it stays at the tick of the
		// last step executed.
		if(systemEvolution.shouldTerminate(system)) {
			log.info("Terminated after " + system.getTickCount() + " iterations.");
			return false;
		}
		LogContext.clearTickCount();
		// Incremented only when another step follows; if ticks start at 0 and maximum.iterations
		// is 3, steps run at ticks 0 to 3 and the fourth stops.
		system.incrementTickCount();
		return true;
	}
	
	public Initializer getInitializer()
	{
		return initializer;
	}

	public AgentSystemEvolution getSystemEvolution()
	{
		return systemEvolution;
	}

	public ExtendedProperties<String, String> getExtProps() {
		return extProps;
	}
}
