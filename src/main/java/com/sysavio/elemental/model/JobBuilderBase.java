/*
 * Fluent, self-typed builders fill in a Job and its nested parts in place. Each with method passes
 * its value straight to the setter of the object it wraps and returns itself cast to GeneratorT,
 * so calls keep the concrete builder type. The no-argument with methods create a child object,
 * attach it to the parent at once, and return a nested builder. That builder's end method returns
 * the enclosing builder, so one chain can go down into a child and come back up. Since children
 * are attached first, the parent is already updated whether or not end is called.
 */
package com.sysavio.elemental.model;

class JobBuilderBase<GeneratorT extends JobBuilderBase<GeneratorT>> {
    /**
     * The Job every setter writes into; only the constructor assigns it, so build in the subclass
     * hands out this same mutated object.
     */
    private Job instance;

   protected JobBuilderBase(Job aInstance) {
        this.instance = aInstance;
    }
    protected Job getInstance() {
    	return instance;
    }
    public GeneratorT withInput(Input aValue) {
    	instance.setInput(aValue);
    	// Unchecked cast; it yields the concrete builder because a subclass such as JobBuilder
    	// names itself as GeneratorT.
    	return (GeneratorT)this;
    }
    public InputInputBuilder withInput() {
        // The new Input is set on the Job before it is configured, so later calls on the returned
        // builder change the Job in place; calling this again replaces any earlier Input with a
        // fresh one.
        Input obj = new Input(); withInput(obj);
        return new InputInputBuilder(obj);
    }
    /**
     * Inner rather than static so endInput can reach the enclosing builder through
     * JobBuilderBase.this.
     */
    public  class InputInputBuilder
        extends InputBuilderBase< InputInputBuilder> {
        public InputInputBuilder(Input aInstance)    {
            super(aInstance);
        }
        public GeneratorT endInput(){
            // Hands back the same outer builder, not a copy, so the chain continues with Job-level
            // methods.
            return (GeneratorT)JobBuilderBase.this;
        }
    }
    public GeneratorT withDestination(Location aValue) {
    	instance.setDestination(aValue);
    	return (GeneratorT)this;
    }
    public DestinationLocationBuilder withDestination() {
        // Same attach-then-configure order as withInput, here for the destination Location.
        Location obj = new Location(); withDestination(obj);
        return new DestinationLocationBuilder(obj);
    }
    public  class DestinationLocationBuilder
        extends LocationBuilderBase< DestinationLocationBuilder> {
        public DestinationLocationBuilder(Location aInstance)    {
            super(aInstance);
        }
        public GeneratorT endDestination(){
            return (GeneratorT)JobBuilderBase.this;
        }
    }
    public GeneratorT withProfile(String aValue) {
    	instance.setProfile(aValue);
    	return (GeneratorT)this;
    }
    public GeneratorT withPriority(Integer aValue) {
    	instance.setPriority(aValue);
    	return (GeneratorT)this;
    }
    public GeneratorT withUser_data(String aValue) {
    	instance.setUserData(aValue);
    	return (GeneratorT)this;
    }
    public GeneratorT withPre_process(PreProcess aValue) {
    	instance.setPreProcess(aValue);
    	return (GeneratorT)this;
    }
    public Pre_processPreProcessBuilder withPre_process() {
        // Same pattern: the PreProcess is attached first, then returned for configuration through
        // the nested builder.
        PreProcess obj = new PreProcess(); withPre_process(obj);
        return new Pre_processPreProcessBuilder(obj);
    }
    public  class Pre_processPreProcessBuilder
        extends PreProcessBuilderBase< Pre_processPreProcessBuilder> {
        public Pre_processPreProcessBuilder(PreProcess aInstance)    {
            super(aInstance);
        }
        public GeneratorT endPre_process(){
            return (GeneratorT)JobBuilderBase.this;
        }
    }
    public GeneratorT withPost_process(PostProcess aValue) {
    	instance.setPostProcess(aValue);
    	return (GeneratorT)this;
    }
    public Post_processPostProcessBuilder withPost_process() {
        // Attaches a fresh PostProcess, replacing any earlier one, before returning the nested
        // builder.
        PostProcess obj = new PostProcess(); withPost_process(obj);
        return new Post_processPostProcessBuilder(obj);
    }
    public  class Post_processPostProcessBuilder
        extends PostProcessBuilderBase< Post_processPostProcessBuilder> {
        public Post_processPostProcessBuilder(PostProcess aInstance)    {
            super(aInstance);
        }
        public GeneratorT endPost_process(){
            return (GeneratorT)JobBuilderBase.this;
        }
    }
    public GeneratorT withAvsync_enable(Boolean aValue) {
    	instance.setAvsyncEnable(aValue);
    	return (GeneratorT)this;
    }
    /**
     * Static so it needs no enclosing Job builder; InputInputBuilder supplies itself as GeneratorT
     * and adds the way back out.
     */
    public static class InputBuilderBase<GeneratorT extends InputBuilderBase<GeneratorT>> {
        private Input instance;
        protected InputBuilderBase(Input aInstance) {
            this.instance = aInstance;
        }
        protected Input getInstance() {
        	return instance;
        }
        public GeneratorT withFile_input(Location aValue) {
        	instance.setFileInput(aValue);
        	return (GeneratorT)this;
        }
        public File_inputLocationBuilder withFile_input() {
            // Two levels deep:
            // job().withInput().withFile_input().withUri("u").endFile_input().endInput() leaves a
            // Location with uri "u" as the Input's file input and resumes on the JobBuilder.
            Location obj = new Location(); withFile_input(obj);
            return new File_inputLocationBuilder(obj);
        }
        public  class File_inputLocationBuilder
            extends LocationBuilderBase< File_inputLocationBuilder> {
            public File_inputLocationBuilder(Location aInstance)    {
                super(aInstance);
            }
            public GeneratorT endFile_input(){
                // The cast targets this InputBuilderBase's own GeneratorT, which for
                // InputInputBuilder is InputInputBuilder, so control returns to the Input builder
                // and not to the Job builder.
                return (GeneratorT)InputBuilderBase.this;
            }
        }
        public GeneratorT withProgram_id(Integer aValue) {
        	instance.setProgramId(aValue);
        	return (GeneratorT)this;
        }
    }
    /**
     * Base for every Location builder here (destination, file input, both scripts, processed);
     * only the uri can be set.
     */
    public static class LocationBuilderBase<GeneratorT extends LocationBuilderBase<GeneratorT>> {
        private Location instance;
        protected LocationBuilderBase(Location aInstance) {
            this.instance = aInstance;
        }
        protected Location getInstance() {
        	return instance;
        }
        public GeneratorT withUri(String aValue) {
        	instance.setUri(aValue);
        	return (GeneratorT)this;
        }
    }
    public static class PreProcessBuilderBase<GeneratorT extends PreProcessBuilderBase<GeneratorT>> {
        private PreProcess instance;
        protected PreProcessBuilderBase(PreProcess aInstance) {
            this.instance = aInstance;
        }
        protected PreProcess getInstance() {
        	return instance;
        }
        public GeneratorT withCopy_local(Boolean aValue) {
        	instance.setCopyLocal(aValue);
        	return (GeneratorT)this;
        }
        public GeneratorT withScript(Location aValue) {
        	instance.setScript(aValue);
        	return (GeneratorT)this;
        }
        /**
         * Returns this class's own ScriptLocationBuilder, whose endScript leads back to the
         * PreProcess builder; the PostProcess one is a separate class.
         */
        public ScriptLocationBuilder withScript() {
            Location obj = new Location(); withScript(obj);
            return new ScriptLocationBuilder(obj);
        }
        public  class ScriptLocationBuilder
            extends LocationBuilderBase< ScriptLocationBuilder> {
            public ScriptLocationBuilder(Location aInstance)    {
                super(aInstance);
            }
            public GeneratorT endScript(){
                return (GeneratorT)PreProcessBuilderBase.this;
            }
        }
    }
    public static class PostProcessBuilderBase<GeneratorT extends PostProcessBuilderBase<GeneratorT>> {
        private PostProcess instance;
        protected PostProcessBuilderBase(PostProcess aInstance) {
            this.instance = aInstance;
        }
        protected PostProcess getInstance() {
        	return instance;
        }
        public GeneratorT withDelete_source(Boolean aValue) {
        	instance.setDeleteSource(aValue);
        	return (GeneratorT)this;
        }
        public GeneratorT withProcessed(Location aValue) {
        	instance.setProcessed(aValue);
        	return (GeneratorT)this;
        }
        public ProcessedLocationBuilder withProcessed() {
            // Processed and script each get their own new Location, so configuring one never
            // alters the other.
            Location obj = new Location(); withProcessed(obj);
            return new ProcessedLocationBuilder(obj);
        }
        public  class ProcessedLocationBuilder
            extends LocationBuilderBase< ProcessedLocationBuilder> {
            public ProcessedLocationBuilder(Location aInstance)    {
                super(aInstance);
            }
            public GeneratorT endProcessed(){
                return (GeneratorT)PostProcessBuilderBase.this;
            }
        }
        public GeneratorT withScript(Location aValue) {
        	instance.setScript(aValue);
        	return (GeneratorT)this;
        }
        public ScriptLocationBuilder withScript() {
            Location obj = new Location(); withScript(obj);
            return new ScriptLocationBuilder(obj);
        }
        public  class ScriptLocationBuilder
            extends LocationBuilderBase< ScriptLocationBuilder> {
            public ScriptLocationBuilder(Location aInstance)    {
                super(aInstance);
            }
            /**
             * Leads back to the PostProcess builder; endPost_process from there returns to the Job
             * builder.
             */
            public GeneratorT endScript(){
                return (GeneratorT)PostProcessBuilderBase.this;
            }
        }
    }
}
