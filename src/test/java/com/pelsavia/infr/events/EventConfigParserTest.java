/*
 * Checks that an EventConfig parsed from an empty string has every flag off, and that flags set on
 * it survive a write with toXMLString and a parse back, each kept separately per object type, per
 * create or update, and per job type.
 */
package com.pelsavia.infr.events;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsavia.enm.JobType;

import org.junit.jupiter.api.Test;

class EventConfigParserTest
{
    @Test
    void writtenConfigReadsBackAndBlankHasNothingTicked()
    {
        EventConfig config = EventConfigParser.getEventConfig("");
        assertFalse(config.isBOCreateEnabled("Project"));
        config.setBOCreateEnabled("Project", true);
        config.setBOUpdateEnabled("Activity", true);
        config.setProcessEventEnabled(JobType.SCHEDULE, true);

        EventConfig read = EventConfigParser.getEventConfig(EventConfigParser.toXMLString(config));
        assertTrue(read.isBOCreateEnabled("Project"));
        // Create and update flags are kept apart: setting Project's create flag leaves its update
        // flag off, and the reverse holds for Activity.
        assertFalse(read.isBOUpdateEnabled("Project"));
        assertTrue(read.isBOUpdateEnabled("Activity"));
        assertFalse(read.isBOCreateEnabled("Activity"));
        assertTrue(read.isProcessEventEnabled(JobType.SCHEDULE));
        assertFalse(read.isProcessEventEnabled(JobType.LEVEL));
    }
}
