package com.tordenor.event;

import com.tordenor.projectdoc.entity.ProjectDocDetail;

/** A scanned document changed (pages added, edited or deleted). */
public class ProjectDocUpdateEvent {
    private ProjectDocDetail projectDocDetail;

    public ProjectDocUpdateEvent(ProjectDocDetail projectDocDetail) {
        this.projectDocDetail = projectDocDetail;
    }

    public ProjectDocDetail getProjectDocDetail() { return projectDocDetail; }
}
