/*
 * JUnit suite that runs the AlertCommandTests class as one group.
 */
package com.uk.tsl.rfid.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses(value = { AlertCommandTests.class })
public class AllTests
{

}
