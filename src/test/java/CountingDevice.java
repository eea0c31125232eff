import org.microemu.device.j2se.J2SEDevice;

/** MicroEmulator's own device, counting the vibrations the game asks for (the tests read them). */
public class CountingDevice extends J2SEDevice
{
  static int vibrations;

  public boolean vibrate(int duration)
  {
    vibrations++;
    return false;
  }
}
