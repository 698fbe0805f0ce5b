package com.jalrorel.sdk.hcadstuff;

/**
 * Interface for resolving resource paths.
 */
public interface ResourcePathResolver {
   /**
    * Resolves a resource path.
    * 
    * @param path Resource path
    * @return Resolved resource path
    * @throws ResourceException if the path cannot be resolved
    */
   String resolveStrict(String path) throws ResourceException;
   
   /**
    * Resolves a resource path.
    * 
    * @param path Resource path
    * @return Resolved resource path
    */
   String resolve(String path);
}
