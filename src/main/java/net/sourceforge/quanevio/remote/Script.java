package net.sourceforge.quanevio.remote;

import java.io.Serializable;

/**
 * A named Groovy script, registered to run after each step.
 */
public class Script implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String name;
  private final String text;

  public Script(String name, String text) {
    this.name = name;
    this.text = text;
  }

  public String getName() { return name; }
  public String getText() { return text; }
}
