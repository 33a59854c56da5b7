package prirelor.gmmp.core;

/**
 * Declares no fields or methods, so it carries no state or behavior.
 */
public class PlayerStoppedEvent
{
  // Empty class
}
