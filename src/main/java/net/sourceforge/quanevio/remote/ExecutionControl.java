package net.sourceforge.quanevio.remote;

  public interface ExecutionControl {
    /**
     * @return the core control
     */
    public CoreControl getCoreControl();

    /**
     * @return the remote control
     */
    public RemoteControl getRemoteControl();
  }
