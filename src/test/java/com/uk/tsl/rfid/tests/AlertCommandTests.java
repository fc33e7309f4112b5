/*
 * Unit tests that create a new AlertCommand before each test, release it afterwards, and check
 * that it reports ".al" as its command name.
 */
package com.uk.tsl.rfid.tests;

import com.uk.tsl.rfid.asciiprotocol.commands.AlertCommand;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class AlertCommandTests
{

    private AlertCommand   mCommand;
    
    @Before
    public void before()
    {
        // A new instance for each test stops state from carrying over between tests.
        mCommand = new AlertCommand();
        Assert.assertNotNull(mCommand);
    }

    @After
    public void after()
    {
        mCommand = null;
    }
    
    @Test
    public void parameterTests()
    {
        Assert.assertEquals("Bad command name", ".al", mCommand.getCommandName());
    }
}
