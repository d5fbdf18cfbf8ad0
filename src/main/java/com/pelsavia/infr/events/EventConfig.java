package com.pelsavia.infr.events;

import com.pelsavia.enm.JobType;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which events the engine sends to the event queue: for each business object,
 * whether its creation and its update raise one; for each kind of process
 * (job), whether its completion raises one.
 */
public class EventConfig
{
    /**
     * The business objects that can raise events.
     */
    public static final List<String> BO_EVENTS = Collections.unmodifiableList(Arrays.asList(
        "Activity", "ActivityCode", "Calendar", "EPS", "OBS", "Project", "ProjectCode",
        "Relationship", "Resource", "ResourceAssignment", "ResourceCode", "Role", "WBS"));

    /**
     * The processes that can raise events.
     */
    public static final List<JobType> PROCESS_EVENTS = Collections.unmodifiableList(Arrays.asList(JobType.values()));

    private final Set<String> boCreateEvents = new HashSet<String>();
    private final Set<String> boUpdateEvents = new HashSet<String>();
    private final Set<JobType> processEvents = EnumSet.noneOf(JobType.class);

    public boolean isBOCreateEnabled(String strBO)
    {
        return boCreateEvents.contains(strBO);
    }

    public void setBOCreateEnabled(String strBO, boolean bEnabled)
    {
        setEnabled(boCreateEvents, strBO, bEnabled);
    }

    public boolean isBOUpdateEnabled(String strBO)
    {
        return boUpdateEvents.contains(strBO);
    }

    public void setBOUpdateEnabled(String strBO, boolean bEnabled)
    {
        setEnabled(boUpdateEvents, strBO, bEnabled);
    }

    public boolean isProcessEventEnabled(JobType jobType)
    {
        return processEvents.contains(jobType);
    }

    public void setProcessEventEnabled(JobType jobType, boolean bEnabled)
    {
        setEnabled(processEvents, jobType, bEnabled);
    }

    private static <T> void setEnabled(Set<T> set, T key, boolean bEnabled)
    {
        if (bEnabled)
            set.add(key);
        else
            set.remove(key);
    }
}
